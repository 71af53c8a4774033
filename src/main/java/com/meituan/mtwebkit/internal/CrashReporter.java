package com.meituan.mtwebkit.internal;

import android.util.Log;

import com.dianping.networklog.Logan;

/**
 * Reports a WebKit-side crash: to logcat and to Logan.
 */
public class CrashReporter {
    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.e("MTWebView", "crash", throwable);
        Logan.w("MTWebView crash " + Log.getStackTraceString(throwable), 3);
    }
}
