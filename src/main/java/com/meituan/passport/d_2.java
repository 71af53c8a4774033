package com.meituan.passport;

import android.content.Context;

import com.meituan.like.android.common.utils.DeviceInfoUtil;

/**
 * UserSessionHelper's login state under the short name the app's pages call.
 */
public class d_2 {

    public static boolean i() {
        return UserSessionHelper.isLoggedIn();
    }

    public static boolean g() {
        return UserSessionHelper.isForceLoginEnabled();
    }

    public static boolean f() {
        return UserSessionHelper.isAccountInfoError();
    }

    /**
     * A rooted device with the root intercept on goes to the wait page.
     */
    public static boolean h() {
        return DeviceInfoUtil.isRootDevice() && UserSessionHelper.isRootInterceptEnabled();
    }

    public static void e() {
        UserSessionHelper.openPendingUrl();
    }

    public static void l(Context context, String cid) {
        UserSessionHelper.startLogin(context, cid);
    }
}
