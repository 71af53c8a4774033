// Stand-in for the CodeLog SDK (com.dianping.codelog), which uploads code-level reports to the maker's server: here
// each report goes to Logcat under its level.
package com.dianping.codelog;

import android.util.Log;

public class CodeLogger {

    private static final String TAG = "CodeLog";

    private static String format(Class<?> clazz, String tag, String content) {
        return (clazz == null ? "" : clazz.getSimpleName()) + " [" + tag + "] " + content;
    }

    public static void report(Class<?> clazz, String tag, String content) {
        Log.i(TAG, format(clazz, tag, content));
    }

    public static void log(Class<?> clazz, String tag, String content) {
        Log.i(TAG, format(clazz, tag, content));
    }

    public static void error(Class<?> clazz, String tag, String content) {
        Log.e(TAG, format(clazz, tag, content));
    }
}
