/*
 * Sends the SMS login form built from SmsVerifyParams.
 */
package com.meituan.passport.network.service;

import com.meituan.passport.network.ApiProvider;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SmsVerifyParams;

import java.util.Map;

import rx.Observable;

/**
 * 短信验证码登录：表单参数见 SmsVerifyParams
 */
public class SmsLoginService extends LoginRequestService<SmsVerifyParams, User> {

    @Override
    protected void lockParams(SmsVerifyParams params) {
        params.lockParams();
    }

    @Override
    protected Observable<?> createObservable(SmsVerifyParams params) {
        // The params are locked before this runs. A null field map aborts the request.
        Map<String, Object> fields = params.getFieldMap();
        if (fields == null) {
            return null;
        }
        Map<String, Object> extra = params.getExtraMap();
        if (extra != null) {
            // Extra entries override field entries with the same key.
            fields.putAll(extra);
        }
        return ApiProvider.getAccountApi().smsLogin(fields);
    }
}
