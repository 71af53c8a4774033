/*
 * Callback for a successful or failed initialization.
 */
package com.meituan.passport.interfaces;

/**
 * 运营商一键登录初始化结果
 */
public interface OperatorInitListener {
    void onOperatorInitSuccess();

    void onOperatorInitFailed();
}
