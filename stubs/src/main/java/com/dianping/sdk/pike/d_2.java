// Stand-in for the Pike push SDK (com.dianping.sdk.pike): the account-config channel runs in process; no push server is reached.
package com.dianping.sdk.pike;

import android.content.Context;

import com.dianping.sdk.pike.message.f_2;

import java.util.List;

/**
 * A Pike client bound to one business channel. Started with N(); S() subscribes a topic and
 * answers once the channel is started; Z() records the last event the client synced to.
 */
public class d_2 {

    public interface MessageListener {
        void onMessageReceived(List<com.dianping.sdk.pike.message.e_2> messages);
    }

    private final e_2 config;
    private MessageListener listener;
    private volatile boolean started;
    private volatile String syncedEvent;

    private d_2(e_2 config) {
        this.config = config;
    }

    public static d_2 W(Context context, e_2 config) {
        return new d_2(config);
    }

    public void b0(MessageListener listener) {
        this.listener = listener;
    }

    public void N() {
        started = true;
    }

    public void S(String topic, a_2 callback) {
        if (callback == null) {
            return;
        }
        if (!started) {
            callback.onFailed(-1, "pike client not started");
            return;
        }
        if (topic == null || topic.isEmpty() || config.bizId == null || config.bizId.isEmpty()) {
            callback.onFailed(-2, "empty topic or biz");
            return;
        }
        callback.onSuccess("{\"biz\":\"" + config.bizId + "\",\"topic\":\"" + topic + "\",\"synced\":\""
                + (syncedEvent == null ? "" : syncedEvent) + "\"}");
    }

    public void Z(f_2 syncAction) {
        if (syncAction != null) {
            syncedEvent = syncAction.event;
        }
    }
}
