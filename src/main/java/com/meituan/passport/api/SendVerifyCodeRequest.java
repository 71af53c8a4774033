/*
 * Plain data holder; callers set mobileEncrypt and mobileOSType directly.
 */
package com.meituan.passport.api;

public class SendVerifyCodeRequest {
    public String mobileEncrypt;
    public int mobileOSType;
}
