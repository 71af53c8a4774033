/*
 * Single flag telling whether the H5 page ended logged in; false by default.
 */
package com.meituan.passport.pojo;

/**
 * H5 登录页写回的结果
 */
public class H5Result {
    public boolean isLogin;
}
