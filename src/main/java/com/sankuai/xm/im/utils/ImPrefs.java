package com.sankuai.xm.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.im.IMClient;

/**
 * Preferences of the current IM account.
 */
public class ImPrefs {
    public static SharedPreferences prefs() {
        return EnvContext.getInstance().getContext()
                .getSharedPreferences("xm_im_" + IMClient.getInstance().getUid(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor get() {
        return prefs().edit();
    }

    public static void commit(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
