/*
 * Every level logs under the one tag MSC, with the caller's tag as the first word of the message;
 * the named aliases forward to d, i, w and e.
 */
package com.meituan.msc.modules.reporter;

import android.util.Log;

/**
 * MSC's log, written to android.util.Log. Messages given as several parts are joined with spaces.
 */
public class MSCLogger {
    public static final String TAG = "MSC";

    /**
     * A null array gives "null" and no parts give ""; Throwables become stack traces and other
     * values String.valueOf, so join("a", 1, null) is "a 1 null".
     */
    public static String join(Object... msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // Tests the built length, not the position, so an empty first part adds no space:
            // join("", "x") is "x".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
        }
        return sb.toString();
    }

    public static void d(String tag, Object... msgs) {
        // e.g. d("Foo", "bar") logs "Foo bar" under tag MSC.
        Log.d(TAG, tag + " " + join(msgs));
    }

    public static void i(String tag, Object... msgs) {
        Log.i(TAG, tag + " " + join(msgs));
    }

    public static void info(String tag, Object... msgs) {
        i(tag, msgs);
    }

    public static void log(String tag, Object... msgs) {
        d(tag, msgs);
    }

    public static void logWithTag(String tag, Object... msgs) {
        d(tag, msgs);
    }

    public static void w(String tag, Object... msgs) {
        Log.w(TAG, tag + " " + join(msgs));
    }

    public static void warn(String tag, Object... msgs) {
        w(tag, msgs);
    }

    public static void e(String tag, Object... msgs) {
        Log.e(TAG, tag + " " + join(msgs));
    }

    public static void error(String tag, Object... msgs) {
        e(tag, msgs);
    }

    public static void logException(Throwable throwable) {
        e("Exception", throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        e(tag, throwable);
    }
}
