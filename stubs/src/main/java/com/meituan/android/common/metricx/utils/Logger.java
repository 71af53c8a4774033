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

    public void debug(String message) {
        Log.d("Metrics", String.valueOf(message));
    }

    public void info(String tag, String message, Throwable e) {
        Log.i(tag, String.valueOf(message), e);
    }
}
