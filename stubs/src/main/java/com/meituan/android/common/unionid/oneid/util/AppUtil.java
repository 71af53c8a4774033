// Stand-in for the maker's device-id SDK helpers: the app version and the device's ids. This build
// reads no telephony or hardware ids (IMEI, IMSI, Wi-Fi MAC): those answer empty; the Android id is
// read from the system settings.
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AppUtil {

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getIMEI1(Context context) {
        return "";
    }

    public static String getIMSI(Context context) {
        return "";
    }

    public static String getWifiMac(Context context) {
        return "";
    }

    /**
     * Whether the given reset time lies on an earlier day than today (local time).
     */
    public static boolean checkOverdue(long time) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        return time < today.getTimeInMillis();
    }
}
