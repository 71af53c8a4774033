/*
 * Static checks on the running device: root detection from build tags or known su binaries, the
 * developer-options setting, and whether the maker or brand is Honor.
 */
package com.meituan.like.android.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/**
 * 设备信息：root、开发者模式、厂商
 */
public final class DeviceInfoUtil {

    /**
     * Fixed su locations, probed in order; the first one that exists makes isRootDevice return
     * true.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"
    };

    private DeviceInfoUtil() {
    }

    /**
     * 系统为 test-keys 签名或存在 su 文件时视为 root 设备
     */
    public static boolean isRootDevice() {
        String tags = Build.TAGS;
        // A null TAGS value skips this test and goes on to the file probes.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeveloperModeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Reads Settings.Global with a default of 0 (off) when the setting is absent; any non-zero
        // value counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isHonorDevice() {
        // A match on either manufacturer or brand is enough, compared without case.
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }
}
