/*
 * Writes comma-joined debug messages to Logan on every call. It also writes them to the Android
 * error log when PassportDebugUtils reports debug mode.
 */
package com.meituan.passport.utils;

import android.util.Log;

import com.dianping.networklog.Logan;

public class WowDebugLog {
    public static final String[] tags = {"WowDebug"};

    public static void logDebugPair(String name, String explain) {
        Logan.w("WowDebug, " + name + ", " + explain, 57, tags);
        // Each call repeats the provider lookup inside isDebug.
        if (PassportDebugUtils.isDebug()) {
            Log.e("WowDebug", name + ", " + explain);
        }
    }

    public static void logDebugTriple(String name, String explain, String explainExp) {
        Logan.w("WowDebug, " + name + ", " + explain + ", " + explainExp, 57, tags);
        if (PassportDebugUtils.isDebug()) {
            Log.e("WowDebug", name + ", " + explain + ", " + explainExp);
        }
    }
}
