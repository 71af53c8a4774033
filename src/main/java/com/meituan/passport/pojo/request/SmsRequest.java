/*
 * Request for an SMS code: checkParams requires a mobile value, setSmsResult copies requestCode
 * and action from a send result, and bindSmsRequest shares this request's mobile with another
 * request.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.response.SmsResult;

/**
 * 发送短信验证码的参数：手机号、已下发的 requestCode 与 action
 */
public class SmsRequest extends RequestParams {

    public ParamValue<Mobile> mobile;
    /**
     * Starts as a holder of null, so setSmsResult can set its value without a null check.
     */
    public ParamValue<String> requestCode = ParamValue.fromValue(null);
    public int action;
    public ParamValue<String> token;
    public String extra;
    public ParamValue<Boolean> extraFlag;

    /**
     * 验证码请求与登录请求使用同一个手机号
     */
    public void bindSmsRequest(SmsRequest smsRequest) {
        if (smsRequest != null) {
            // Assigns the same ParamValue object, so both requests share one holder rather than a
            // copy.
            smsRequest.mobile = mobile;
        }
    }

    /**
     * 记下验证码下发结果，登录时带上
     */
    public void setSmsResult(SmsResult smsResult) {
        if (smsResult == null) {
            return;
        }
        requestCode.setValue(smsResult.requestCode);
        action = smsResult.action;
    }

    @Override
    public boolean checkParams() {
        return mobile != null && mobile.getValue() != null;
    }

    @Override
    public void lockSubParams() {
        if (mobile != null) {
            mobile.refresh();
        }
    }
}
