package com.meituan.passport;

import android.content.Context;

/**
 * UserSessionHelper's login entry under the name the message views use.
 */
public class LoginHelper {

    public static boolean isLoggedIn() {
        return UserSessionHelper.isLoggedIn();
    }

    public static boolean isLogin() {
        return UserSessionHelper.isLoggedIn();
    }

    public static void login(Context context, String scene) {
        UserSessionHelper.startLogin(context, scene);
    }

    public static void startLogin(Context context, String scene) {
        UserSessionHelper.startLogin(context, scene);
    }
}
