package com.meituan.passport;

/**
 * UserSessionHelper's login state under the name ChatPageActivity uses.
 */
public class LoginStatus {

    public static boolean isLoggedIn() {
        return UserSessionHelper.isLoggedIn();
    }
}
