/*
 * getToken returns the token field as it is, or null if it was never set.
 */
package com.meituan.passport.pojo;

/**
 * 刷新 token 接口的返回
 */
public class Result {
    public String token;

    public String getToken() {
        return token;
    }
}
