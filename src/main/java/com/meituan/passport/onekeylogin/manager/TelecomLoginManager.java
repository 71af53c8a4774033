/*
 * Adapts the CtAuth SDK to OneKeyLoginManager. Both fetch methods call requestPreLogin with the
 * stored CtSetting and differ only in the ResultListener that parses the JSON string reply. A
 * result of 0 with a data object is success: PhoneInfoListener reads data.number into
 * UMCPhoneInfo, and LoginInfoListener maps data.accessCode and data.gwAuth to accessToken and
 * uniqueId. A non-zero result or missing data fails with that code and msg, and text that cannot
 * be parsed fails with -1000. The operator and token arguments are unused.
 */
package com.meituan.passport.onekeylogin.manager;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.meituan.passport.interfaces.UMCLoginListener;
import com.meituan.passport.interfaces.UMCPhoneListener;
import com.meituan.passport.onekeylogin.model.UMCLoginInfo;
import com.meituan.passport.onekeylogin.model.UMCPhoneInfo;
import com.meituan.passport.statistics.LoginReport;

import org.json.JSONObject;

public class TelecomLoginManager implements OneKeyLoginManager {

    // 获取登录认证实例
    public final CtAuth ctAuth;
    // 请求配置
    public final CtSetting ctSetting;

    /**
     * Either argument may be null when OneKeyLoginClient.initTelecom caught an SDK exception; only
     * ctAuth is checked before use.
     */
    public TelecomLoginManager(CtAuth ctAuth, CtSetting ctSetting) {
        this.ctAuth = ctAuth;
        this.ctSetting = ctSetting;
    }

    @Override
    public void fetchPhoneNumber(String operator, String token, UMCPhoneListener callback) {
        // With a null ctAuth no request is made and the callback fails with code -1.
        if (null != ctAuth) {
            //获取手机号码授权
            ctAuth.requestPreLogin(ctSetting, new PhoneInfoListener(callback));
        } else if (callback != null) {
            callback.onFail(-1, "null == ctAuth");
        }
    }

    @Override
    public void fetchLoginInfo(String operator, String token, final UMCLoginListener callback) {
        // Login also goes through requestPreLogin; only the LoginInfoListener makes the reply a
        // login result.
        if (null != ctAuth) {
            //获取手机号码授权
            ctAuth.requestPreLogin(ctSetting, new LoginInfoListener(callback));
        } else {
            if (callback != null) {
                callback.onFail(-1, "null == ctAuth");
            }
            // Only the login path reports a missing ctAuth, as a failed phase with the value 3.
            LoginReport.reportOneKeyLoginPhase(false, 3);
        }
    }

    public static class LoginInfoListener implements ResultListener {

        public final UMCLoginListener callback;

        public LoginInfoListener(final UMCLoginListener callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(String result) {
            if (callback == null) {
                return;
            }
            try {
                final JSONObject jsonObj = new JSONObject(result);
                // 错误码判断
                final int resultCode = jsonObj.optInt("result");
                final String msg = jsonObj.optString("msg", "未知错误");
                if (resultCode == 0) {
                    final JSONObject data = jsonObj.optJSONObject("data");
                    if (null != data) {
                        final String token = data.optString("accessCode", "");
                        // gwAuth becomes uniqueId; missing fields become empty strings.
                        final String id = data.optString("gwAuth", "");
                        // 处理获取后续openID业务逻辑
                        final UMCLoginInfo loginInfo = new UMCLoginInfo();
                        loginInfo.accessToken = token;
                        loginInfo.uniqueId = id;
                        callback.onSuccess(loginInfo);
                    } else {
                        callback.onFail(resultCode, msg);
                    }
                } else {
                    callback.onFail(resultCode, msg);
                }
            } catch (Throwable throwable) {
                callback.onFail(-1000, "缺失的返回数据");
                throwable.printStackTrace();
            }
        }
    }

    public static class PhoneInfoListener implements ResultListener {
        public final UMCPhoneListener callback;

        public PhoneInfoListener(final UMCPhoneListener callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(String result) {
            if (callback == null) {
                return;
            }
            try {
                final JSONObject jsonObj = new JSONObject(result);
                // 错误码判断
                final int resultCode = jsonObj.optInt("result");
                final String msg = jsonObj.optString("msg", "未知错误");
                if (resultCode == 0) {
                    final JSONObject data = jsonObj.optJSONObject("data");
                    if (null != data) {
                        // A missing number becomes the default text and is still delivered through
                        // onSuccess.
                        final String number = data.optString("number", "未知错误");
                        // 处理相关业务逻辑
                        final UMCPhoneInfo umcPhoneInfo = new UMCPhoneInfo();
                        umcPhoneInfo.securityphone = number;
                        callback.onSuccess(umcPhoneInfo);
                    } else {
                        callback.onFail(resultCode, msg);
                    }
                } else {
                    callback.onFail(resultCode, msg);
                }

            } catch (Throwable throwable) {
                callback.onFail(-1000, "缺失的返回数据");
                throwable.printStackTrace();
            }
        }
    }
}
