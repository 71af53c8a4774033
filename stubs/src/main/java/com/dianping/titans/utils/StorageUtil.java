// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values shared between the pages and the app, kept in shared preferences.
 */
public final class StorageUtil {
    private static final String NAME = "titans_shared_storage";

    private StorageUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The value under key, or "" when none (or no context).
     */
    public static String getSharedValue(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        return preferences(context).getString(key, "");
    }

    /**
     * Stores the value; level is the sharing level of the value (kept for the caller's API).
     */
    public static void putSharedValue(Context context, String key, String value, int level) {
        if (context == null || key == null) {
            return;
        }
        preferences(context).edit().putString(key, value).apply();
    }
}
