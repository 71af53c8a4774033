/*
 * Adapts the AuthnHelper SDK to OneKeyLoginManager. fetchPhoneNumber calls preLogin and
 * fetchLoginInfo calls loginAuth, and each wraps the caller's listener in a TokenListener that
 * turns the SDK's JSON reply into UMCPhoneInfo or UMCLoginInfo. Both listeners treat resultCode
 * 103000 as success. Any other code goes to onFail with the reply's description, and a null reply
 * fails with -1000. A null helper fails the callback at once with -1 instead of sending a request.
 */
package com.meituan.passport.onekeylogin.manager;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.meituan.passport.interfaces.UMCLoginListener;
import com.meituan.passport.interfaces.UMCPhoneListener;
import com.meituan.passport.onekeylogin.model.UMCLoginInfo;
import com.meituan.passport.onekeylogin.model.UMCPhoneInfo;
import com.meituan.passport.statistics.LoginReport;

import org.json.JSONObject;

public class CmccLoginManager implements OneKeyLoginManager {

    /**
     * May be null when OneKeyLoginClient could not obtain the SDK instance, so both fetch methods
     * check it before use.
     */
    public final AuthnHelper authHelper;
    public final boolean debug;

    /**
     * The context argument is not stored; only the helper and the debug flag are kept.
     */
    public CmccLoginManager(Context context, AuthnHelper authHelper, boolean debug) {
        this.authHelper = authHelper;
        this.debug = debug;
    }


    @Override
    public void fetchPhoneNumber(String operator, String token, UMCPhoneListener callback) {
        if (debug) {
            System.out.println("CmccManager" + "->当前是一键登录:");
        }
        // With a null authHelper no request is made and the callback fails with code -1.
        if (authHelper != null) {
            authHelper.preLogin(token, operator, new PhoneTokenListener(callback));
        } else if (callback != null) {
            callback.onFail(-1, "null == authnHelper");
        }
    }

    @Override
    public void fetchLoginInfo(String operator, String token, UMCLoginListener callback) {
        if (authHelper != null) {
            authHelper.loginAuth(token, operator, new LoginTokenListener(callback));
        } else {
            if (callback != null) {
                callback.onFail(-1, "null == authnHelper");
            }
            // Only the login path reports the missing helper, as a failed phase with the value 3;
            // the phone-number path only notifies the callback.
            LoginReport.reportOneKeyLoginPhase(false, 3);
        }
    }

    public static class PhoneTokenListener implements TokenListener {
        public final UMCPhoneListener callback;

        public PhoneTokenListener(UMCPhoneListener callback) {
            this.callback = callback;
        }

        @Override
        public void onGetTokenComplete(JSONObject jsonObject) {
            // Without a listener there is nobody to notify, so the reply is not parsed at all.
            if (callback == null) {
                return;
            }
            if (jsonObject != null) {
                // optInt yields -1000 when resultCode is absent or not numeric, so such a reply
                // ends in onFail with code -1000.
                final int result = jsonObject.optInt("resultCode", -1000);
                if (result == 103000) {
                    // A missing securityphone is replaced by the default text and still delivered
                    // through onSuccess.
                    final String securityphone = jsonObject.optString("securityphone", "未知错误");
                    UMCPhoneInfo info = new UMCPhoneInfo();
                    info.securityphone = securityphone;
                    callback.onSuccess(info);
                } else {
                    final String desc = jsonObject.optString("desc", "未知错误");
                    callback.onFail(result, desc);
                }
            } else {
                callback.onFail(-1000, "缺失的返回数据");
            }
        }
    }

    public static class LoginTokenListener implements TokenListener {
        public UMCLoginListener callback;

        public LoginTokenListener(UMCLoginListener callback) {
            this.callback = callback;
        }

        @Override
        public void onGetTokenComplete(JSONObject jsonObject) {
            if (callback == null) {
                return;
            }
            if (jsonObject != null) {
                final int result = jsonObject.optInt("resultCode", -1000);
                if (result == 103000) {
                    // A missing token or openId becomes an empty string rather than a failure, so
                    // every 103000 reply yields a UMCLoginInfo.
                    final String token = jsonObject.optString("token", "");
                    final String id = jsonObject.optString("openId", "");
                    UMCLoginInfo loginInfo = new UMCLoginInfo();
                    loginInfo.accessToken = token;
                    loginInfo.uniqueId = id;
                    callback.onSuccess(loginInfo);
                } else {
                    // Error text comes from resultDesc here, whereas the phone listener reads
                    // desc.
                    final String message = jsonObject.optString("resultDesc", "未知错误");
                    callback.onFail(result, message);
                }
            } else {
                callback.onFail(-1000, "缺失的返回数据");
            }
        }
    }
}
