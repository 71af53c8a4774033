/*
 * Login result fields; userId is a boxed Long, so it can be null.
 */
package com.meituan.like.android.common.network.modules.login;

public class AuthLoginResponse {
    public Long userId;
    public String token;

    public String avatarUrl;
    public String nickName;
}
