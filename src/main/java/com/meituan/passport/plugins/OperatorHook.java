/*
 * Abstract per-carrier one-tap login config: subclasses supply type, appId and appKey, and
 * getOperatorName and getCurrentOperator both return the type unchanged.
 */
package com.meituan.passport.plugins;

/**
 * 运营商一键登录配置：运营商类型（"1" 移动，"2" 联通，"0" 电信）及其 SDK 的 appId/appKey
 */
public abstract class OperatorHook {

    public abstract String getOperatorType();

    public abstract String getAppId();

    public abstract String getAppKey();

    /**
     * 一键登录按运营商代码选择登录服务，名称即代码
     */
    public String getOperatorName() {
        return getOperatorType();
    }

    public String getCurrentOperator() {
        return getOperatorType();
    }
}
