// Stand-in for the maker's location SDK: its log, to logcat.
package com.meituan.android.common.locate.platform.logs;

import android.util.Log;

public class LocateLogger {
    public static void log(String msg) {
        Log.d("Locate", msg);
    }
}
