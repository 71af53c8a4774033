/*
 * Gives the compare code one place to log: debug messages reach the Android log only when the
 * debug helper reports debug mode, while errors always go to the code logger and print their stack
 * trace only in debug mode.
 */
package com.dianping.ELinkToLog.Compare;

import android.util.Log;

import com.dianping.codelog.CodeLogger;
import com.meituan.android.mrn.debug.MrnDebugHelper;

public class CompareLog {
    public static void debugLog(String message) {
        if (isDebug()) {
            Log.d("ELink_Compare_Log", message);
        }
    }

    public static void logError(Throwable t) {
        String message = t != null ? t.getMessage() : "空";
        CodeLogger.error(CompareLog.class, "ELink_Compare_Log", String.format("Elink - Compare - throwable:%s ", message));
        if (t != null && isDebug()) {
            t.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return MrnDebugHelper.isDebug();
    }
}
