// Stand-in for the maker's analytics SDK (LX) helpers: page keys and the device id.
package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.provider.Settings;

public class AppUtil {

    /**
     * A key that tells page objects apart for as long as they live.
     */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return "";
        }
        return page.getClass().getName() + "@" + System.identityHashCode(page);
    }

    /**
     * No IMEI is read on this build; the Android id stands in for it.
     */
    public static String getIMEI(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
