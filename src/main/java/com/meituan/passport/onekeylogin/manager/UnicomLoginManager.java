package com.meituan.passport.onekeylogin.manager;

import android.util.Log;

import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.passport.interfaces.UMCLoginListener;
import com.meituan.passport.interfaces.UMCPhoneListener;
import com.meituan.passport.onekeylogin.model.UMCPhoneInfo;
import com.meituan.passport.onekeylogin.model.UnicomLoginInfo;
import com.ztuni.a_2;
import com.ztuni.b_2;
import com.ztuni.c_2;
import com.ztuni.d_2;

/**
 * China Unicom one-key login. The operator and token arguments are not used.
 */
public class UnicomLoginManager implements OneKeyLoginManager {

    @Override
    public void fetchPhoneNumber(String operator, String token, UMCPhoneListener callback) {
        c_2.e(new b_2<a_2>() {
            @Override
            public void b(d_2 response) {
                // Logging runs only when EnvUtils.isDebug() is true.
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onFailure:" + (response != null ? response.b() : null));
                }
                // A null response fails with -99999.
                if (response != null) {
                    callback.onFail(response.a(), response.b());
                } else {
                    callback.onFail(-99999, "联通预取号失败");
                }
            }

            @Override
            public void a(a_2 response) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onComplete:" + response.c + "   " + response.d);
                }
                UMCPhoneInfo info = new UMCPhoneInfo();
                info.securityphone = response.d;
                callback.onSuccess(info);
            }
        });
    }

    @Override
    public void fetchLoginInfo(String operator, String token, UMCLoginListener callback) {
        c_2.d(new b_2<a_2>() {

            @Override
            public void b(d_2 response) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onFailure:" + (response != null ? response.b() : null));
                }
                // A null callback silently drops both the failure and the success result.
                if (callback != null) {
                    if (response != null) {
                        callback.onFail(response.a(), response.b());
                    } else {
                        callback.onFail(-99999, "联通一键登录失败");
                    }
                }
            }

            @Override
            public void a(a_2 response) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "login onComplete:" + response.c + "   " + response.d + "  " + response.a + "   " + response.b);
                }
                // UnicomLoginInfo carries operator and opToken in addition to accessToken.
                UnicomLoginInfo loginInfo = new UnicomLoginInfo();
                loginInfo.accessToken = response.b;
                loginInfo.operator = response.c;
                loginInfo.opToken = response.a;
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }
        });
    }
}
