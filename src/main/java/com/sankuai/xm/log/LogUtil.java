package com.sankuai.xm.log;

/**
 * Log of the SDK's base utilities.
 */
public class LogUtil {
    public static void e(Throwable e) {
        XmLogger.getInstance().error("xmbase", e, e == null ? "" : String.valueOf(e.getMessage()));
    }
}
