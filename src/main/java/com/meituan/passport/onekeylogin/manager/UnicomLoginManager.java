/*
 * Adapts the static AuthHelper API to OneKeyLoginManager, ignoring the operator and token
 * arguments. fetchPhoneNumber calls preLogin and returns maskedNumber as
 * UMCPhoneInfo.securityphone. fetchLoginInfo calls login and returns an UnicomLoginInfo holding
 * accessToken, operator and opToken. Failures pass the AuthError's code and message, or -99999
 * with a fixed text when the error is null. Debug logging is gated by EnvUtils.isDebug.
 */
package com.meituan.passport.onekeylogin.manager;

import android.util.Log;

import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.passport.interfaces.UMCLoginListener;
import com.meituan.passport.interfaces.UMCPhoneListener;
import com.meituan.passport.onekeylogin.model.UMCPhoneInfo;
import com.meituan.passport.onekeylogin.model.UnicomLoginInfo;
import com.ztuni.AuthError;
import com.ztuni.AuthHelper;
import com.ztuni.AuthResult;
import com.ztuni.ResultCallback;

public class UnicomLoginManager implements OneKeyLoginManager {

    @Override
    public void fetchPhoneNumber(String operator, String token, UMCPhoneListener callback) {
        // The callback is used here without a null check, so callers must pass a listener.
        AuthHelper.preLogin(new ResultCallback<AuthResult>() {
            @Override
            public void onFailure(AuthError response) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onFailure:" + (response != null ? response.getMessage() : null));
                }
                if (response != null) {
                    callback.onFail(response.getCode(), response.getMessage());
                } else {
                    callback.onFail(-99999, "联通预取号失败");
                }
            }

            @Override
            public void onSuccess(AuthResult response) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onComplete:" + response.operator + "   " + response.maskedNumber);
                }
                UMCPhoneInfo info = new UMCPhoneInfo();
                info.securityphone = response.maskedNumber;
                callback.onSuccess(info);
            }
        });
    }

    @Override
    public void fetchLoginInfo(String operator, String token, UMCLoginListener callback) {
        // Each branch checks the captured listener for null, so a null listener simply drops the
        // result.
        AuthHelper.login(new ResultCallback<AuthResult>() {

            @Override
            public void onFailure(AuthError response) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onFailure:" + (response != null ? response.getMessage() : null));
                }
                if (callback != null) {
                    if (response != null) {
                        callback.onFail(response.getCode(), response.getMessage());
                    } else {
                        callback.onFail(-99999, "联通一键登录失败");
                    }
                }
            }

            @Override
            public void onSuccess(AuthResult response) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onComplete:" + response.operator + "   " + response.maskedNumber + "  " + response.opToken + "   " + response.accessToken);
                }
                // Only accessToken, operator and opToken are copied into the result; maskedNumber
                // is not.
                UnicomLoginInfo loginInfo = new UnicomLoginInfo();
                loginInfo.accessToken = response.accessToken;
                loginInfo.operator = response.operator;
                loginInfo.opToken = response.opToken;
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }
        });
    }
}
