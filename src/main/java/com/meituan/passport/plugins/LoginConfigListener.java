/*
 * Callback for a login-config fetch: onFailed carries the error, and the two onSucceed overloads
 * differ only by a fetchSync flag.
 */
package com.meituan.passport.plugins;

import com.meituan.passport.pojo.LoginConfigResult;

/**
 * 登录配置获取结果
 */
public interface LoginConfigListener {
    void onSucceed(LoginConfigResult loginConfigResult);

    void onFailed(Throwable throwable);

    void onSucceed(LoginConfigResult loginConfigResult, boolean fetchSync);
}
