/*
 * Reuses the parent's request and sends operator type 0.
 */
package com.meituan.passport.onekeylogin.service;

/**
 * 中国电信一键登录
 */
public class ChinaTelecomUmcService extends ChinaMobileUmcService {
    @Override
    protected int operatorType() {
        return 0;
    }
}
