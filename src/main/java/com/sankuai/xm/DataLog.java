/*
 * Static logging shortcuts that forward each call to the shared XmLogger instance, tagging every
 * entry with the fixed module tag imcoredata.
 */
package com.sankuai.xm;

import com.sankuai.xm.log.XmLogger;

/**
 * 数据模块Log
 *
 */
public class DataLog {
    public static void verbose(String format, Object... args) {
        XmLogger.getInstance().verbose("imcoredata", format, args);
    }

    public static void info(String format, Object... args) {
        XmLogger.getInstance().info("imcoredata", format, args);
    }

    /**
     * Takes the throwable first, and it is passed to the logger alongside the format string and
     * arguments.
     */
    public static void error(Throwable e, String format, Object... args) {
        XmLogger.getInstance().error("imcoredata", e, format, args);
    }

    public static void warn(String format, Object... args) {
        XmLogger.getInstance().warn("imcoredata", format, args);
    }

    public static void debug(String format, Object... args) {
        XmLogger.getInstance().debug("imcoredata", format, args);
    }
}
