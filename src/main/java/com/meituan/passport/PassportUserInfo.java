package com.meituan.passport;

/**
 * The logged-in user's name and avatar from UserSessionHelper's state, under the name the chat
 * page calls.
 */
public class PassportUserInfo {

    public static String getUserName() {
        return UserSessionHelper.getUserName();
    }

    public static String getAvatarUrl() {
        return UserSessionHelper.getAvatarUrl();
    }
}
