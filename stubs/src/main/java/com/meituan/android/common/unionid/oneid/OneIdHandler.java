// Stand-in for the maker's device-id SDK: the install's one id, made once and kept in the app's
// preferences.
package com.meituan.android.common.unionid.oneid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneIdHandler {
    private static OneIdHandler instance;
    private final Context context;

    private OneIdHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized OneIdHandler getInstance(Context context) {
        if (instance == null) {
            instance = new OneIdHandler(context);
        }
        return instance;
    }

    public synchronized String getLocalOneId() {
        SharedPreferences sp = context.getSharedPreferences("oneid_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("one_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("one_id", id).apply();
        }
        return id;
    }
}
