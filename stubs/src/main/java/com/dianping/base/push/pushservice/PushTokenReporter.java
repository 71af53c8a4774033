// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps a channel's new token and tells the app with the RECEIVE_TOKEN broadcast.
 */
public final class PushTokenReporter {
    public static final String ACTION_RECEIVE_TOKEN = "com.dianping.dpmtpush.RECEIVE_TOKEN";

    private PushTokenReporter() {
    }

    public static void reportToken(Context context, int channel, String token) {
        if (context == null || token == null) {
            return;
        }
        PushChannelManager.prefs(context).edit()
                .putString(PushChannelManager.KEY_TOKEN, token)
                .putInt("pushChannel", channel)
                .apply();
        PushChannelManager.status = 1;
        Intent intent = new Intent(ACTION_RECEIVE_TOKEN).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void clearToken(Context context, int channel) {
        if (context == null) {
            return;
        }
        PushChannelManager.prefs(context).edit().remove(PushChannelManager.KEY_TOKEN).apply();
        PushChannelManager.status = 0;
    }
}
