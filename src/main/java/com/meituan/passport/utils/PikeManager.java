/*
 * Keeps one process-wide Pike client in a lazily created, double-checked singleton. init calls
 * startPike and then syncAccountConfig. startPike builds and starts the client once per process
 * and registers onMessageReceived to handle incoming batches. syncAccountConfig subscribes to the
 * account config topic with callbacks that only write debug logs. Because syncAccountConfig
 * returns early while pikeClient is null, it needs startPike to have run first.
 */
package com.meituan.passport.utils;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.network.ApiProvider;

import java.util.List;

public class PikeManager {
    public com.dianping.sdk.pike.PikeClient pikeClient;
    /**
     * volatile keeps the double-checked lock in getInstance from publishing a partly built
     * instance to another thread.
     */
    public static volatile PikeManager instance;
    public static volatile boolean initialized = false;

    public static PikeManager getInstance() {
        if (instance == null) {
            synchronized (PikeManager.class) {
                if (instance == null) {
                    instance = new PikeManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        startPike();
        syncAccountConfig();
    }

    public final void startPike() {
        // The Pike connection is only set up once per process
        if (initialized) return;
        // The flag is set before the client is built, so a failure while building is never retried
        // by later calls.
        initialized = true;
        com.dianping.sdk.pike.PikeConfig pikePushConfig = new com.dianping.sdk.pike.PikeConfig.Builder()
                .c("pike.account.compass")
                .a(ApiProvider.getDeviceId())
                .build();
        pikeClient = com.dianping.sdk.pike.PikeClient.W(com.meituan.android.singleton.ContextSingleton.getInstance(), pikePushConfig);
        pikeClient.setMessageReceiver(this::onMessageReceived);
        pikeClient.start();
    }

    private void onMessageReceived(List<com.dianping.sdk.pike.message.PikeMessage> messageList) {
        if (ArrayUtils.isEmpty(messageList)) return;
        // Only the first message of a batch is handled; the rest of the list is dropped.
        com.dianping.sdk.pike.message.PikeMessage message = messageList.get(0);
        if (message == null) return;
        String version = "";
        try {
            // If decoding fails, the exception goes to LogUtil and version stays empty, so logging
            // still runs.
            version = new String(message.e(), "UTF-8");
        } catch (Exception e) {
            LogUtil.throwExceptionIfDebug(e);
        }
        WowDebugLog.logDebugTriple("initPike#onMessageReceived", ",version:", version);
        String msgEvent = message.f();
        com.dianping.sdk.pike.message.SyncAction msgSyncAction = new com.dianping.sdk.pike.message.SyncAction(msgEvent);
        pikeClient.Z(msgSyncAction);
    }

    public final void syncAccountConfig() {
        // Returns early when startPike has not yet assigned the client.
        if (pikeClient == null) {
            return;
        }
        pikeClient.S("account_config_change_notify", new com.dianping.sdk.pike.a_2() {
            @Override
            public void onSuccess(String response) {
                WowDebugLog.logDebugTriple("initPike#beginSync.onSuccess", ",response:", response);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                WowDebugLog.logDebugTriple("initPike#beginSync.onFailed", ",errorMessage:", errorMessage);
            }
        });
    }
}
