/*
 * Writes each message to logcat at debug level and to Logan, both tagged "Privacy-locate".
 */
package com.meituan.android.privacy.locate;

import android.util.Log;

import com.dianping.networklog.Logan;

public class LocateLogger {

    public static void log(String msg) {
        Log.d("Privacy-locate", msg);
        Logan.w("Privacy-locate " + msg, 3);
    }
}
