package com.meituan.msc.modules.devtools;

import com.meituan.msc.modules.reporter.MSCLogger;

public class DebugHelper {
    /**
     * Set for preview and debug launches.
     */
    public static volatile boolean debugMode;

    public static void handleThrowable(Throwable t) {
        MSCLogger.e("DebugHelper", t);
    }
}
