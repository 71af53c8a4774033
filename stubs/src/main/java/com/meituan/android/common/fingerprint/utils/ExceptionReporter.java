// Stand-in for the maker's device-fingerprint SDK: its error report, written to the log.
package com.meituan.android.common.fingerprint.utils;

import android.util.Log;

public class ExceptionReporter {
    public static void report(Throwable e) {
        Log.w("Fingerprint", "fingerprint error", e);
    }
}
