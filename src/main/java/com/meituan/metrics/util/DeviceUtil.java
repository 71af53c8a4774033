/*
 * Grades the device by total RAM read through ActivityManager: HIGH from 6 GiB up, MIDDLE from 3
 * GiB up, LOW below that, and UN_KNOW when there is no context, service or memory figure.
 */
package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device level from the device's total memory.
 */
public class DeviceUtil {

    public enum DeviceLevel {
        HIGH, MIDDLE, LOW, UN_KNOW
    }

    private static final long GB = 1024L * 1024L * 1024L;

    public static DeviceLevel getDeviceLevel(Context context) {
        if (context == null) {
            return DeviceLevel.UN_KNOW;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return DeviceLevel.UN_KNOW;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // A total of zero or less gives UN_KNOW rather than LOW.
        if (info.totalMem <= 0) {
            return DeviceLevel.UN_KNOW;
        }
        if (info.totalMem >= 6 * GB) {
            return DeviceLevel.HIGH;
        }
        // For example, 4 GiB falls between the thresholds and gives MIDDLE, and exactly 3 GiB also
        // gives MIDDLE.
        return info.totalMem >= 3 * GB ? DeviceLevel.MIDDLE : DeviceLevel.LOW;
    }
}
