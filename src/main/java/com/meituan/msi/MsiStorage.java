package com.meituan.msi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * MSI's key-value storage, shared by the host and its mini-programs: getString reads, putString
 * writes. Values live in SharedPreferences and stay across restarts.
 */
public class MsiStorage {
    public static final String PREFS_NAME = "msi_storage";

    public static SharedPreferences prefs() {
        Context context = MSIAppContext.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
