// Stand-in for the device id SDK's app utilities (com.meituan.android.common.unionid.oneid.util): the app's version.
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.content.pm.PackageInfo;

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
}
