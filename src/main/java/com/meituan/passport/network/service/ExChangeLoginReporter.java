/*
 * Reports two account events. For an account switch, a log line is written only when two distinct
 * users are given. For a logout, the event is always logged; when a token is present, a logout
 * request is then enqueued. Its outcome is only logged and never reaches the caller.
 */
package com.meituan.passport.network.service;

import android.text.TextUtils;

import com.meituan.passport.api.LogoutRequest;
import com.meituan.passport.network.ApiProvider;
import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.ResetTokenData;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.WowDebugLog;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

/**
 * 上报账号变化：切换账号登录，以及退出登录（通知登录服务作废 token）
 */
public class ExChangeLoginReporter {

    public static void report(User oldUser, User newUser) {
        // Same id, or a missing user on either side, means no switch and nothing is logged.
        if (oldUser == null || newUser == null || oldUser.id == newUser.id) {
            return;
        }
        WowDebugLog.logDebugTriple("ExChangeLoginReporter.report", "user changed", oldUser.id + " -> " + newUser.id);
    }

    public static void report(String token, int logoutType, LogoutInfo logoutInfo) {
        WowDebugLog.logDebugTriple("ExChangeLoginReporter.report", "logout type " + logoutType,
                logoutInfo == null ? "" : logoutInfo.toString());
        // Without a token there is nothing for the server to invalidate, so only the log entry is
        // written.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            LogoutRequest request = new LogoutRequest();
            request.token = token;
            // enqueue returns at once. Non-2xx responses still arrive in onResponse and are logged
            // with their status code.
            ApiProvider.getUserApi().logout(request).enqueue(new Callback<ResetTokenData>() {
                @Override
                public void onResponse(Call<ResetTokenData> call, Response<ResetTokenData> response) {
                    WowDebugLog.logDebugTriple("ExChangeLoginReporter.report", "logout reported", String.valueOf(response.code()));
                }

                @Override
                public void onFailure(Call<ResetTokenData> call, Throwable t) {
                    WowDebugLog.logDebugTriple("ExChangeLoginReporter.report", "logout report failed", String.valueOf(t));
                }
            });
        } catch (Exception e) {
            WowDebugLog.logDebugTriple("ExChangeLoginReporter.report", "logout report failed", String.valueOf(e));
        }
    }
}
