// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Messages received so far (by push message id), for de-duplication.
 */
public final class PushManager2 extends PushNotificationHelper {
    private static volatile PushManager2 instance;
    private final Set<String> received = Collections.synchronizedSet(new LinkedHashSet<>());

    private PushManager2(Context context) {
        super(context);
    }

    public static PushManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (PushManager2.class) {
                if (instance == null) {
                    instance = new PushManager2(context);
                }
            }
        }
        return instance;
    }

    public boolean isDuplicate(String pushMsgId) {
        return pushMsgId != null && received.contains(pushMsgId);
    }

    public void markReceived(String pushMsgId) {
        if (pushMsgId != null) {
            received.add(pushMsgId);
        }
    }

    @Override
    public void handle(org.json.JSONObject json) {
        if (json != null) {
            markReceived(json.optString("pushmsgid", null));
        }
        super.handle(json);
    }
}
