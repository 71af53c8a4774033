/*
 * When the token broadcast arrives, reads the current push token from PushChannelManager, stores
 * it under "pushToken" in the "push" group of MmpaasParams and logs it; other actions are ignored.
 */
package com.meituan.like.android.common.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.like.android.common.utils.LogUtil;

/**
 * 接收token
 */
public class PushTokenReceiver extends BroadcastReceiver {

    private static final String TAG = "PushTokenReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.dianping.dpmtpush.RECEIVE_TOKEN".equals(action)) {
            // The token is read from PushChannelManager, not from the intent's extras.
            String pushToken = PushChannelManager.getPushToken(context);
            MmpaasParams.INSTANCE.group("push").put("pushToken", pushToken);
            LogUtil.reportLoganWithTag(TAG, "PushTokenReceiver: onReceive push token: " + pushToken);
        }
    }

}
