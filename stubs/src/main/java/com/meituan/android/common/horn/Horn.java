// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): an in-process config store with no server.
package com.meituan.android.common.horn;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

/**
 * Config by type. No config server is reached in this build: the config of a type is the setting
 * of that name in the app's "horn" SharedPreferences. register answers each listener once with the
 * value held for its type, or with (false, null) when there is none; accessCache returns the held
 * value or null.
 */
public final class Horn {

    private static final String SETTINGS = "horn";

    private Horn() {
    }

    public static void register(String type, HornCallback callback) {
        if (type == null || callback == null) {
            return;
        }
        String config = accessCache(type);
        callback.onChanged(config != null, config);
    }

    public static String accessCache(String type) {
        Context context = ContextSingleton.getInstance();
        if (type == null || context == null) {
            return null;
        }
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(type, null);
    }
}
