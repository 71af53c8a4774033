/*
 * Looks up the host's WeChat app id, preferring the value in MSC's environment info and falling
 * back to the application's manifest meta-data.
 */
package com.meituan.msi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.msc.extern.MSCEnvHelper;

public class MetaDataUtils {
    /**
     * The host's WeChat app id: from MSC's environment, else the "wxAppId" meta-data.
     */
    public static String getWxAppId(Context context) {
        // An empty id from the environment counts as absent, so the lookup falls through to the
        // manifest.
        if (MSCEnvHelper.getEnvInfo() != null && !TextUtils.isEmpty(MSCEnvHelper.getEnvInfo().getWXAppId())) {
            return MSCEnvHelper.getEnvInfo().getWXAppId();
        }
        if (context == null) {
            return null;
        }
        // Any failure, such as the package not being found, yields null instead of an exception.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("wxAppId");
        } catch (Exception e) {
            return null;
        }
    }
}
