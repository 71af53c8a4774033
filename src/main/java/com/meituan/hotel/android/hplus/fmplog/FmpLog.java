/*
 * Static reporting entry points that do nothing: init and report ignore their arguments, and
 * isEnabled always returns false.
 */
package com.meituan.hotel.android.hplus.fmplog;

import android.content.Context;

import java.util.HashMap;

public class FmpLog {
    public static void init(Context context) {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void report(String url, float duration, long layerCount, HashMap<String, Object> extra) {
    }
}
