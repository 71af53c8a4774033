/*
 * Exchanges a carrier one-key login token for a user through OperatorApi. The request is built
 * from the locked parameters. Subclasses override only operatorType, so every carrier shares the
 * same request shape: 1 here, 0 for telecom, 2 for unicom.
 */
package com.meituan.passport.onekeylogin.service;

import com.meituan.passport.api.OneKeyLoginRequest;
import com.meituan.passport.network.ApiProvider;
import com.meituan.passport.network.service.LoginRequestService;
import com.meituan.passport.onekeylogin.model.UmcLoginParams;
import com.meituan.passport.pojo.User;

import rx.Observable;

/**
 * 中国移动一键登录：把运营商 token 交给登录服务换取用户
 */
public class ChinaMobileUmcService extends LoginRequestService<UmcLoginParams, User> {

    /**
     * 登录服务约定的运营商类型
     */
    protected int operatorType() {
        return 1;
    }

    @Override
    protected void lockParams(UmcLoginParams params) {
        params.lockParams();
    }

    @Override
    protected Observable<?> createObservable(UmcLoginParams params) {
        OneKeyLoginRequest request = new OneKeyLoginRequest();
        request.operator = value(params.operatorParam);
        request.operatorType = operatorType();
        // Fixed for every carrier.
        request.mobileOSType = 2;
        request.clientId = value(params.appidParam);
        request.accessToken = value(params.tokenParam);
        request.opToken = value(params.opTokenParam);
        return ApiProvider.getOperatorApi().oneKeyLogin(request);
    }

    /**
     * A parameter that was never set becomes a null field instead of throwing.
     */
    private static String value(com.meituan.passport.pojo.request.ParamValue<String> param) {
        return param == null ? null : param.getValue();
    }
}
