package com.meituan.mtwebkit.internal;

import android.util.Log;

import com.dianping.networklog.Logan;

/**
 * Writes a WebKit log line to Logan: the tag, the message and the stack of the throwable if any.
 */
public class LoganReporter {
    public static void log(String tag, String message, Throwable throwable) {
        String text = tag + " " + message;
        if (throwable != null) {
            text = text + "\n" + Log.getStackTraceString(throwable);
        }
        Logan.w(text, 3);
    }
}
