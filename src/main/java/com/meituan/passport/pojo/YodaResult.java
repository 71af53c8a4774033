/*
 * Numeric status and message text returned by the code-send call.
 */
package com.meituan.passport.pojo;

/**
 * 发送验证码接口的返回
 */
public class YodaResult {
    public int status;
    public String message;
}
