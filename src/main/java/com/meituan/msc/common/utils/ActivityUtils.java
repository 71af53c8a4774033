package com.meituan.msc.common.utils;

import android.app.Activity;

import com.meituan.msc.modules.reporter.MSCLogger;

public class ActivityUtils {
    /**
     * Logs when a container is created without a live activity.
     */
    public static boolean checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            MSCLogger.w("ActivityUtils", "activity is not alive: ", activity);
            return false;
        }
        return true;
    }
}
