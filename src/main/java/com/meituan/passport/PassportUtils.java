package com.meituan.passport;

import android.content.Context;

/**
 * UserSessionHelper's login entry under the name the send panels use.
 */
public class PassportUtils {

    public static boolean isLogin() {
        return UserSessionHelper.isLoggedIn();
    }

    public static void jumpLogin(Context context, String scene) {
        UserSessionHelper.startLogin(context, scene);
    }
}
