package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device level from the device's total memory.
 */
public class d_2 {

    public enum f_2 {
        HIGH, MIDDLE, LOW, UN_KNOW
    }

    private static final long GB = 1024L * 1024L * 1024L;

    public static f_2 l(Context context) {
        if (context == null) {
            return f_2.UN_KNOW;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return f_2.UN_KNOW;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return f_2.UN_KNOW;
        }
        if (info.totalMem >= 6 * GB) {
            return f_2.HIGH;
        }
        return info.totalMem >= 3 * GB ? f_2.MIDDLE : f_2.LOW;
    }
}
