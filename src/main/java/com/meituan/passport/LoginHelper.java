package com.meituan.passport;

/**
 * Passport's login entry (isLoggedIn, isLogin, login, startLogin) under the name the message views use.
 */
public class LoginHelper extends Passport {
}
