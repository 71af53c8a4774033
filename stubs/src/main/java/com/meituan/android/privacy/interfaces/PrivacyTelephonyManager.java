// Stand-in for the maker's privacy SDK: device identifiers read through the privacy layer.
package com.meituan.android.privacy.interfaces;

import android.content.Context;
import android.provider.Settings;

public class PrivacyTelephonyManager {
    private final Context context;

    public PrivacyTelephonyManager(Context context) {
        this.context = context;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
