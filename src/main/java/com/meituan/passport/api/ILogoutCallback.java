/*
 * Callback interface for reporting whether logout succeeded or failed.
 */
package com.meituan.passport.api;

/**
 * 退出登录结果回调
 */
public interface ILogoutCallback {
    void onSuccess();

    void onFailed();
}
