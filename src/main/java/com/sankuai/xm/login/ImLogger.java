/*
 * Sends all login-core log output to the shared XmLogger under the "imcore" tag.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.base.trace.TraceLog;
import com.sankuai.xm.log.XmLogger;

public class ImLogger {

    public static void info(String msg) {
        XmLogger.getInstance().info("imcore", msg);
    }

    public static void infoWithArgs(String msg, Object... objects) {
        XmLogger.getInstance().info("imcore", msg, objects);
    }

    /**
     * Delegates with a null throwable so every error path shares one formatting route.
     */
    public static void errorWithArgs(String msg, Object... objects) {
        errorWithCause(null,msg, objects);
    }

    public static void errorThrowable(Throwable throwable) {
        errorWithCause(throwable, null);
    }

    /**
     * The message and arguments are first combined by TraceLog.formatMessage with an "error"
     * label, and the resulting string goes to XmLogger alongside the throwable; errorThrowable
     * reaches here with a null message.
     */
    public static void errorWithCause(Throwable throwable, String msg, Object... objects) {
        XmLogger.getInstance().error("imcore", throwable, TraceLog.formatMessage("error", msg, objects));
    }

    public static void warn(String msg) {
        XmLogger.getInstance().warn("imcore", msg);
    }

    public static void warnWithArgs(String msg, Object... objects) {
        XmLogger.getInstance().warn("imcore", msg, objects);
    }

    public static void debugWithArgs(String msg, Object... objects) {
        XmLogger.getInstance().debug("imcore", msg, objects);
    }
}
