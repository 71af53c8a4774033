// Stand-in for the maker's error-sniffer SDK: an error record (module, tag, type, message, stack), written to the log.
package com.meituan.android.common.sniffer;

import android.util.Log;

public class f_2 {
    public static void g(String module, String tag, String type, String message, String stackTrace) {
        Log.w("Sniffer", module + " " + tag + " " + type + ": " + message + "\n" + stackTrace);
    }
}
