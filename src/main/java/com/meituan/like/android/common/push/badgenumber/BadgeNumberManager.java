/*
 * Sets the unread count on the app's launcher icon by choosing a route from Build.MANUFACTURER:
 * vivo devices go to BadgeNumberManagerVIVO, Huawei and Honor devices get a content-provider call
 * to the launcher, and any other maker is only logged. Each call to from builds a new instance
 * that holds the application context.
 */
package com.meituan.like.android.common.push.badgenumber;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.meituan.like.android.common.utils.LogUtil;

/**
 * 桌面角标：按厂商设置应用图标上的未读数
 */
public class BadgeNumberManager {
    private static final String TAG = "BadgeNumberManager";

    private final Context context;

    private BadgeNumberManager(Context context) {
        // Keeps the application context, so the instance does not hold on to an Activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    public void setBadgeNumber(int count) {
        // A null manufacturer becomes an empty string, which matches no branch and ends in the log
        // call.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        if ("vivo".equalsIgnoreCase(manufacturer)) {
            BadgeNumberManagerVIVO.setBadgeNumber(context, count);
        } else if ("huawei".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer)) {
            setBadgeNumberHuawei(count);
        } else {
            LogUtil.reportLoganWithTag(TAG, "setBadgeNumber 不支持的厂商: " + manufacturer);
        }
    }

    private void setBadgeNumberHuawei(int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            // The class name comes from the package's launch intent; when there is no launch
            // intent or no component, an empty class name is sent.
            extra.putString("class", component == null ? "" : component.getClassName());
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            // Any exception from the lookup or the provider call is logged here and never reaches
            // the caller.
            LogUtil.reportLoganWithTag(TAG, "setBadgeNumberHuawei Exception " + e);
        }
    }
}
