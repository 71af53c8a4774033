/*
 * Contract for carrier login: authorizing with a token and reading a masked phone number.
 */
package com.meituan.passport.interfaces;

import com.meituan.passport.LoginCallback;

public interface OperatorProvider {

    /**
     * 运营商登录授权
     */
    void authorize(String token, LoginCallback loginCallback);

    /**
     * 获取中国移动脱敏手机号
     */
    String getChinaMobileSecurityPhone();

}
