/*
 * Logout body with a boxed userId that stays null until assigned.
 */
package com.meituan.like.android.common.network.modules.login;

public class LogoutRequest {
    public Long userId;
}
