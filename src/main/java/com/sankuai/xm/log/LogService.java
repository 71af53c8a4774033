/*
 * Singleton that forwards login warnings to XmLogger; the message is passed as a format with no
 * arguments, so it is logged unchanged.
 */
package com.sankuai.xm.log;

/**
 * Log of the login module.
 */
public class LogService {
    private static final LogService sInstance = new LogService();

    public static LogService getInstance() {
        return sInstance;
    }

    public void warn(String tag, String msg) {
        XmLogger.getInstance().warn(tag, msg);
    }
}
