// Stand-in for the metrics SDK's logger (com.meituan.android.common.metricx): writes to the Android log.
package com.meituan.android.common.metricx.utils;

import android.util.Log;

/**
 * The metrics SDK's log.
 */
public final class Logger {
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static Logger getNetLogger() {
        return INSTANCE;
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    /**
     * The parts of the message joined by spaces.
     */
    public void log(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        Log.d(tag, sb.toString());
    }

    public void logError(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }

    public void error(String message, Throwable e) {
        Log.e("Metrics", String.valueOf(message), e);
    }

    public void debug(String message) {
        Log.d("Metrics", String.valueOf(message));
    }

    public void info(String tag, String message, Throwable e) {
        Log.i(tag, String.valueOf(message), e);
    }
}
