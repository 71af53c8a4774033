/*
 * Stores the chosen debug environment as Gson JSON in a private preferences file, through one
 * static instance.
 */
package com.rentenia.android.debug.switchenv;

import android.content.Context;

import com.google.gson.Gson;
import com.meituan.android.singleton.ContextHolder;
import com.rentenia.android.debug.switchenv.model.KLEnvInfo;

/**
 * Keeps the environment chosen for debugging in SharedPreferences ("kl_debug_env"), so the relaunched app reads it.
 */
public final class EnvManager {

    private static final String PREFS = "kl_debug_env";
    private static final String KEY_CURRENT = "current_env";

    private static final EnvManager INSTANCE = new EnvManager();

    public static EnvManager getInstance() {
        return INSTANCE;
    }

    public void switchEnv(KLEnvInfo env) {
        Context context = ContextHolder.getContext();
        // Without a context or an environment nothing is written, and the previous choice stays.
        if (context == null || env == null) {
            return;
        }
        // commit writes synchronously before returning, so a restart right after the call still
        // finds the new value; each call replaces the previous entry.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT, new Gson().toJson(env)).commit();
    }
}
