/*
 * Reuses the parent's request and sends operator type 2.
 */
package com.meituan.passport.onekeylogin.service;

/**
 * 中国联通一键登录
 */
public class ChinaUnicomUmcService extends ChinaMobileUmcService {
    @Override
    protected int operatorType() {
        return 2;
    }
}
