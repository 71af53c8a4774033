/*
 * Keeps prefetch strings under keys in the private network_prefetch preferences. With a null
 * context every write does nothing and get returns null.
 */
package com.dianping.prenetwork;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The prefetch models kept on disk, one JSON string per key, in the app's preferences.
 */
public class PrefetchStorage {

    private final SharedPreferences preferences;

    public PrefetchStorage(Context context) {
        preferences = context == null ? null : context.getSharedPreferences("network_prefetch", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return preferences != null;
    }

    public String get(String key) {
        return isEnabled() ? preferences.getString(key, null) : null;
    }

    public void put(String key, String value) {
        if (isEnabled() && key != null) {
            // apply() changes the in-memory preferences at once and writes to disk in the
            // background.
            preferences.edit().putString(key, value).apply();
        }
    }

    public void remove(String key) {
        if (isEnabled() && key != null) {
            preferences.edit().remove(key).apply();
        }
    }
}
