/*
 * Receives pass-through push broadcasts and hands the "message" extra to the PushManager
 * singleton; a broadcast with any other action is ignored.
 */
package com.meituan.like.android.common.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.like.android.common.push.PushManager;
import com.meituan.like.android.common.utils.LogUtil;

/**
 * 接收透传消息
 */
public class PassMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE".equals(action)) {
            return;
        }
        // Any exception from handling the message is logged and swallowed, so it does not
        // propagate out of onReceive.
        try {
            String message = intent.getStringExtra("message");
            PushManager.getInstance().onReceivePushMessage(context, message);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("PassMessageReceiver", "Receive pass message error, error = " + e.getMessage());
        }
    }

}
