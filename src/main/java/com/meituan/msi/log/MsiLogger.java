/*
 * Delegates to MsiLog, so its output shares the "MSI" tag and the debug level.
 */
package com.meituan.msi.log;

public class MsiLogger {
    public static void log(String msg) {
        MsiLog.log(msg);
    }

    public static String getStackTraceString(Throwable throwable) {
        return MsiLog.getStackTraceString(throwable);
    }
}
