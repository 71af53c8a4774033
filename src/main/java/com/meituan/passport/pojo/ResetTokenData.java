/*
 * Holds the single token value returned by the logout call.
 */
package com.meituan.passport.pojo;

/**
 * 退出登录接口的返回：置空后的 token
 */
public class ResetTokenData {
    public String token;
}
