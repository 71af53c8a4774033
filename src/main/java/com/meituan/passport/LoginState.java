package com.meituan.passport;

import android.content.Context;

import com.meituan.like.android.common.utils.DeviceInfoUtil;

/**
 * UserSessionHelper's login state for the app's pages.
 */
public class LoginState {

    public static boolean isLoggedIn() {
        return UserSessionHelper.isLoggedIn();
    }

    public static boolean isForceLoginEnabled() {
        return UserSessionHelper.isForceLoginEnabled();
    }

    public static boolean isAccountInfoError() {
        return UserSessionHelper.isAccountInfoError();
    }

    /**
     * A rooted device with the root intercept on goes to the wait page.
     */
    public static boolean shouldInterceptRootDevice() {
        return DeviceInfoUtil.isRootDevice() && UserSessionHelper.isRootInterceptEnabled();
    }

    public static void openPendingUrl() {
        UserSessionHelper.openPendingUrl();
    }

    public static void startLogin(Context context, String cid) {
        UserSessionHelper.startLogin(context, cid);
    }
}
