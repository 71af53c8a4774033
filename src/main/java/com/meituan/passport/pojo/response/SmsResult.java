/*
 * Fields filled from a code-send response; SmsRequest.setSmsResult copies requestCode and action
 * from here.
 */
package com.meituan.passport.pojo.response;

/**
 * 验证码已发送：号码、国家码、requestCode 与 action，供随后的登录请求使用
 */
public class SmsResult {
    public String mobile;
    public String countryCode;
    public String requestCode;
    public int action;
    public boolean isVoice;
}
