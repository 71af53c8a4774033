/*
 * Singleton that writes the SDK's logs to android.util.Log at five levels, each of which builds
 * its message through format() first.
 */
package com.sankuai.xm.log;

import android.util.Log;

/**
 * Log of the SDK modules: one tag per module, messages formatted with String.format when they carry
 * arguments.
 */
public class XmLogger {
    private static final XmLogger sInstance = new XmLogger();

    public static XmLogger getInstance() {
        return sInstance;
    }

    static String format(String format, Object... args) {
        // A null format becomes an empty message instead of reaching the Log call.
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        // A format that does not fit its arguments is logged unformatted: format("%d items", "x")
        // throws and returns "%d items".
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    public void verbose(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    /**
     * Log.e appends the throwable's stack trace to the formatted message.
     */
    public void error(String tag, Throwable e, String format, Object... args) {
        Log.e(tag, format(format, args), e);
    }
}
