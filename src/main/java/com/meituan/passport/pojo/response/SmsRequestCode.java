/*
 * Code-send result made of a type, a value string and an action number.
 */
package com.meituan.passport.pojo.response;

/**
 * 验证码发送结果：type 1 语音，2 短信
 */
public class SmsRequestCode {
    public int type;
    public String value;
    public int action;
}
