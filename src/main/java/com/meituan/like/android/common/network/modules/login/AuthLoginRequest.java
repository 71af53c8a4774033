/*
 * Mutable login request body of public fields: operator details, OS type and tokens.
 */
package com.meituan.like.android.common.network.modules.login;

public class AuthLoginRequest {
    // 运营商编号
    public int operatorType;
    public int mobileOSType;

    public String operator;
    public String opToken;
    public String accessToken;
}
