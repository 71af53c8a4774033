package com.meituan.passport;

import android.content.Context;

/**
 * UserSessionHelper's login entry under the name TextMsgItemView uses.
 */
public class PassportUtil {

    public static boolean isLogin() {
        return UserSessionHelper.isLoggedIn();
    }

    public static void login(Context context, String scene) {
        UserSessionHelper.startLogin(context, scene);
    }
}
