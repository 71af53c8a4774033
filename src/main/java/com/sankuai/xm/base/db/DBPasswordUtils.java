package com.sankuai.xm.base.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The password of an encrypted database: made at random the first time a database asks and kept
 * in the app's private preferences, so the same name always gets the same password.
 */
public class DBPasswordUtils {
    private static final String PREFS = "xm_db_password";

    public static synchronized String getPassword(Context context, String dbName) {
        if (context == null || dbName == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String password = prefs.getString(dbName, null);
        if (password == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            password = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(dbName, password).apply();
        }
        return password;
    }
}
