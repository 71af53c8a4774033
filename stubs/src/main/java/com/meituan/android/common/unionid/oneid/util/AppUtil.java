// Stand-in for the device id SDK's app utilities (com.meituan.android.common.unionid.oneid.util): the app's version,
// the Android id, and the day check of the statistics sequence. Telephony and Wi-Fi hardware ids (IMEI, IMSI, MAC)
// are not readable by apps on this Android version, so they answer "".
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.util.Calendar;

public final class AppUtil {

    private AppUtil() {
    }

    /**
     * The app's version name, or "" when the package can't be read.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        return "";
    }

    public static String getIMEI1(Context context) {
        return "";
    }

    public static String getWifiMac(Context context) {
        return "";
    }

    /**
     * True when the given time lies before today (local time): what was reset then is overdue.
     */
    public static boolean checkOverdue(long time) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return time < today.getTimeInMillis();
    }
}
