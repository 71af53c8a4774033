package com.meituan.passport.plugins;

/**
 * 运营商一键登录配置：运营商类型（"1" 移动，"2" 联通，"3" 电信）及其 SDK 的 appId/appKey
 */
public abstract class OperatorHook {

    public abstract String getOperatorType();

    public abstract String getAppId();

    public abstract String getAppKey();

    public String getOperatorName() {
        switch (String.valueOf(getOperatorType())) {
            case "1":
                return "ChinaMobile";
            case "2":
                return "ChinaUnicom";
            case "3":
                return "ChinaTelecom";
            default:
                return "";
        }
    }

    public String getCurrentOperator() {
        return getOperatorType();
    }
}
