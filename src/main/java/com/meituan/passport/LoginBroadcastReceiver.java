/*
 * Handles the login-setup broadcast by reading optional login options from a JSON string extra and
 * starting the login flow on the current top activity when no user is logged in. Missing or
 * malformed input is logged, and the defaults are kept instead of aborting.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBroadcastReceiver extends BroadcastReceiver {
    /**
     * Matches only the single action that onReceive accepts, so registering with this filter keeps
     * other broadcasts from reaching it.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LKSetupLoginNotification");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays empty unless the JSON supplies h5Url; like cid and isFull, it keeps its default
        // when extras are absent or cannot be parsed.
        String h5Url = "";
        if (intent == null) {
            LogUtil.reportLoganWithTag("LoginMRNReceiver", "onReceive(): intent == null");
            return;
        }

        String action = intent.getAction();
        if (!"LKSetupLoginNotification".equals(action)) {
            LogUtil.reportLoganWithTag("LoginMRNReceiver", "onReceive(): 收到非登录请求广播");
            return;
        }

        Bundle extras = intent.getExtras();
        // The default title comes from the session helper's hint; a non-empty JSON title replaces
        // it, but an empty one does not.
        String title = UserSessionHelper.getLoginHint("");
        String cid = "";
        boolean isFull = false;
        if (extras != null) {
            String extraParams = extras.getString("data");
            if (extraParams != null) {
                try {
                    // For example, data {"cid":"c1","isFull":true} keeps the default title and
                    // empty h5Url, and sets cid to c1 and isFull to true.
                    JSONObject jsonObject = new JSONObject(extraParams);
                    String t = jsonObject.optString("title", "");
                    if (!TextUtils.isEmpty(t)) {
                        title = t;
                    }
                    cid = jsonObject.optString("cid", "");
                    isFull = jsonObject.optBoolean("isFull", false);
                    h5Url = jsonObject.optString("h5Url", "");
                } catch (JSONException e) {
                    LogUtil.reportLoganWithTag("LoginMRNReceiver", "extraParams: " + extraParams);
                }
            } else {
                LogUtil.reportLoganWithTag("LoginMRNReceiver", "extraParams == null");
            }
        } else {
            LogUtil.reportLoganWithTag("LoginMRNReceiver", "intent.getExtras(): null");
        }

        // Only start the login flow when no user is logged in yet
        Activity activity = AppLifecycle.getInstance().getTopActivity();
        // With no top activity, the broadcast is dropped and nothing retries it later.
        if (activity != null && !UserSessionHelper.isLoggedIn()) {
            UserSessionHelper.loginWithPendingUrl(activity, title, cid, isFull, h5Url);
        }
    }
}
