/*
 * Forwards the IM module's logging to XmLogger under the single tag "imlib". log, i and info all
 * write at info level. e(String, ...) and error write at error level with no throwable.
 * e(Throwable) and exception write the throwable with a fixed message.
 */
package com.sankuai.xm.im.utils;

import com.sankuai.xm.log.XmLogger;

/**
 * Log of the IM module.
 */
public class IMLog {
    protected static final String TAG = "imlib";

    public static void log(String format, Object... args) {
        XmLogger.getInstance().info(TAG, format, args);
    }

    public static void i(String format, Object... args) {
        XmLogger.getInstance().info(TAG, format, args);
    }

    public static void info(String format, Object... args) {
        XmLogger.getInstance().info(TAG, format, args);
    }

    public static void debug(String format, Object... args) {
        XmLogger.getInstance().debug(TAG, format, args);
    }

    public static void warn(String format, Object... args) {
        XmLogger.getInstance().warn(TAG, format, args);
    }

    public static void e(String format, Object... args) {
        // The null goes in the throwable argument, so only the formatted text is logged.
        XmLogger.getInstance().error(TAG, null, format, args);
    }

    public static void e(Throwable e) {
        exception(e);
    }

    public static void error(String format, Object... args) {
        XmLogger.getInstance().error(TAG, null, format, args);
    }

    public static void exception(Throwable e) {
        // The throwable carries the detail; the message text is always the fixed word.
        XmLogger.getInstance().error(TAG, e, "exception");
    }
}
