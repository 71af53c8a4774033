/*
 * Sends bridge log lines to XmLogger under one shared tag. error passes no throwable, while
 * exception passes the throwable with a fixed message.
 */
package com.sankuai.xm.im.bridge.base.util;

import com.sankuai.xm.log.XmLogger;

/**
 * Log of the JS bridge.
 */
public class BridgeLog {
    private static final String TAG = "imbridge";

    public static void info(String format, Object... args) {
        XmLogger.getInstance().info(TAG, format, args);
    }

    public static void warn(String format, Object... args) {
        XmLogger.getInstance().warn(TAG, format, args);
    }

    public static void error(String format, Object... args) {
        XmLogger.getInstance().error(TAG, null, format, args);
    }

    public static void exception(Throwable e) {
        XmLogger.getInstance().error(TAG, e, "exception");
    }
}
