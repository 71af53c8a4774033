/*
 * Request body of loginPassport: a numeric uid and a token string.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class LoginPassportParam {
    public long uid;
    public String token;
}
