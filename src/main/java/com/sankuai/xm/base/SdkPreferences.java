package com.sankuai.xm.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the SDK kept for the app (not per account).
 */
public class SdkPreferences {
    public static SharedPreferences getInstance() {
        return EnvContext.getInstance().getContext().getSharedPreferences("xm_sdk", Context.MODE_PRIVATE);
    }
}
