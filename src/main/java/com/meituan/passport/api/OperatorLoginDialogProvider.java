/*
 * Interface a host implements to supply the masked phone number text.
 */
package com.meituan.passport.api;

/**
 * 运营商一键登录弹窗使用的掩码手机号（ServiceLoader key "passport.operatorlogin.dialog"）
 */
public interface OperatorLoginDialogProvider {
    String getChinaMobileSecurityPhone();
}
