package com.meituan.msi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * MSI's key-value storage, shared by the host and its mini-programs: a() reads, d() writes.
 * Values live in SharedPreferences and stay across restarts.
 */
public class c_2 {
    public static final String PREFS_NAME = "msi_storage";

    public static SharedPreferences prefs() {
        Context context = MSIAppContext.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String a(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static void d(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
