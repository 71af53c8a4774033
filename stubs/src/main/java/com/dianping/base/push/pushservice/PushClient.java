// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.base.push.pushservice.PushLogger;

/**
 * The link to the push service; messages sent to it are logged here.
 */
public final class PushClient {
    private static volatile PushClient instance;

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PushClient.class) {
                if (instance == null) {
                    instance = new PushClient();
                }
            }
        }
        return instance;
    }

    public void send(String message) {
        PushLogger.log("PushClient", "send: " + message);
    }
}
