// Stand-in for the Pike long-connection push SDK (com.dianping.sdk.pike): the client of one business. There is no
// Pike server here: the client starts without a connection, so no message arrives, topic requests fail with
// "not connected", and sync actions are dropped.
package com.dianping.sdk.pike;

import android.content.Context;
import android.util.Log;

import com.dianping.sdk.pike.message.PikeMessage;
import com.dianping.sdk.pike.message.SyncAction;

import java.util.List;

public class PikeClient {

    public static final int ERROR_NOT_CONNECTED = -1;

    private static final String TAG = "Pike";

    /** Receives the messages pushed to this business. */
    public interface MessageReceiver {
        void onMessageReceived(List<PikeMessage> messages);
    }

    private final PikeConfig config;
    private MessageReceiver receiver;
    private volatile boolean started;

    private PikeClient(Context context, PikeConfig config) {
        this.config = config;
    }

    /** Creates the client of the configured business. */
    public static PikeClient W(Context context, PikeConfig config) {
        return new PikeClient(context, config);
    }

    /** Sets the receiver of pushed messages. */
    public void setMessageReceiver(MessageReceiver receiver) {
        this.receiver = receiver;
    }

    /** Starts the client. */
    public void start() {
        started = true;
        Log.i(TAG, "start biz " + config.bizId + ": no Pike server, not connected");
    }

    /** Sends a sync action upstream; without a connection it is dropped. */
    public void Z(SyncAction action) {
        Log.i(TAG, "sync " + (action == null ? null : action.event) + " dropped: not connected");
    }

    /** Requests a topic; without a connection the callback fails. */
    public void S(String topic, com.dianping.sdk.pike.a_2 callback) {
        if (callback != null) {
            callback.onFailed(ERROR_NOT_CONNECTED, (started ? "not connected: " : "not started: ") + topic);
        }
    }
}
