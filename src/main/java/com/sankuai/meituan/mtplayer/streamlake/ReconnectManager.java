package com.sankuai.meituan.mtplayer.streamlake;

import com.sankuai.meituan.player.vodlibrary.VodGlobalConfig;

/**
 * Reconnects a player after an error, when auto reconnect is on: each error starts a reconnect, up to MAX_RETRIES in
 * a row; the next prepared player ends it as a success. Past the limit the error goes on to the app.
 */
public class ReconnectManager {

    public static final int MAX_RETRIES = 3;

    public interface Callback {
        void onReconnectBegin(int reason);

        void onReconnectFailed();

        void onLog(String log);

        void onReconnectSucceed();
    }

    public final Callback callback;
    public int retries;
    public boolean reconnecting;

    public ReconnectManager(Callback callback) {
        this.callback = callback;
    }

    /**
     * True when the error is taken by a reconnect, so it is not passed on.
     */
    public synchronized boolean handleError(int what, int extra) {
        if (!VodGlobalConfig.getInstance().isAutoReconnectEnabled()) {
            return false;
        }
        if (retries >= MAX_RETRIES) {
            callback.onLog("reconnect gave up after " + retries + " tries, error " + what + "_" + extra);
            retries = 0;
            reconnecting = false;
            callback.onReconnectFailed();
            return false;
        }
        retries++;
        reconnecting = true;
        callback.onLog("reconnect " + retries + " for error " + what + "_" + extra);
        callback.onReconnectBegin(what);
        return true;
    }

    public synchronized void onPrepared() {
        if (reconnecting) {
            reconnecting = false;
            retries = 0;
            callback.onReconnectSucceed();
        }
    }

    public synchronized void stop() {
        reconnecting = false;
        retries = 0;
    }
}
