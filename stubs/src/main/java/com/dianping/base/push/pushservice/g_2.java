// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * Click reports of messages opened from a notification.
 */
public final class g_2 {

    private g_2() {
    }

    public static void m(Context context, String originalMessage) {
        PushChannelManager.notifyMsgClicked(context, originalMessage);
    }
}
