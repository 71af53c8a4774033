/*
 * Intercepts push notifications before PushNotificationHelper shows them. In foreground,
 * sendPassThroughMsg sends the JSON payload as an in-app broadcast. In background, the payload
 * goes back to thiz.handle for normal handling. Each step is logged with TAG, and exceptions are
 * caught and logged rather than propagated.
 */
package com.meituan.like.android.common.hook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.init.AppForegroundChecker;

import org.json.JSONObject;

public class PushNotificationHelperHook {
    private static final String TAG = "PushNotificationHelperHook";

    public static void showPushNotification(PushNotificationHelper thiz, JSONObject json) {
        try {
            // A null json fails at this toString() and lands in the catch below, so neither branch
            // runs.
            LogUtil.reportLoganWithTag(TAG, "PushNotificationHelperHook 拦截到通知, json = " + json.toString());
            if (AppForegroundChecker.isForeground()) {
                LogUtil.reportLoganWithTag(TAG, "PushNotificationHelperHook 应用处于前台, 发送透传广播");
                sendPassThroughMsg(MainApplication.getAppContext(), json);
            } else {
                LogUtil.reportLoganWithTag(TAG, "PushNotificationHelperHook 应用处于后台, 交给PushNotificationHelper处理");
                thiz.handle(json);
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "showPushNotification异常, error = " + e.getMessage());
        }
    }

    /**
     * 发送透传广播
     *
     * @param obj     推送数据
     */
    private static void sendPassThroughMsg(Context context, JSONObject obj) {
        if (obj == null || context == null) {
            LogUtil.reportLoganWithTag(TAG, "PushNotificationHelperHook 发送透传广播失败, 入参为空");
            return;
        }
        String message = obj.toString();
        if (TextUtils.isEmpty(message)) {
            LogUtil.reportLoganWithTag(TAG, "PushNotificationHelperHook 发送透传广播失败, obj为空");
            return;
        }
        Intent passThroughIntent = null;
        try {
            // setPackage limits the broadcast to this app's own package, and the payload string
            // travels in the "message" extra. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach
            // receivers even when the package is in the stopped state.
            passThroughIntent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE");
            passThroughIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            passThroughIntent.putExtra("message", message);
            passThroughIntent.setPackage(context.getPackageName());
            context.sendBroadcast(passThroughIntent);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            LogUtil.reportLoganWithTag(TAG, "PushNotificationHelperHook 发送透传广播失败, error = " + errorMsg);
        }
    }
}
