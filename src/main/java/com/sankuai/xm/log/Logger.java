package com.sankuai.xm.log;

/**
 * Short log calls of the SDK's database code.
 */
public class Logger {
    public static void d(String tag, String format, Object... args) {
        XmLogger.getInstance().debug(tag, format, args);
    }
}
