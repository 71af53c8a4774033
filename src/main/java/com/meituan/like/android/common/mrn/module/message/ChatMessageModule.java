/*
 * React Native native module that gives JS chat features under the name from getName: paging chat
 * messages, sharing an agent card, reading and setting the TTS auto-play flag, deleting a session
 * and showing a toast. Message reads go through IMClient asynchronously: a page of local messages
 * is fetched first, topped up from history when it is short, and every branch ends in resolveMsg,
 * which hands the promise a JSON string. getXmMessages and deleteMessage both parse their id
 * string as a long and build the SessionId with the same fixed arguments, so the two must stay in
 * step to address the same session. Toasts and sharing use the reactContext stored at
 * construction.
 */
package com.meituan.like.android.common.mrn.module.message;

import androidx.annotation.NonNull;

import com.dianping.nvtunnelkit.utils.CollectionUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.rentenia.android.toast.ToastUtils;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.chat.ChatListService;
import com.meituan.like.android.im.manager.tts.TtsConfig;
import com.meituan.like.android.share.SharingActivity;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionStatistics;
import com.sankuai.xm.imui.session.event.SessionClearEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatMessageModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    public ChatMessageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Resolves with a JSON array string rather than a native array, so JS must parse it; a null or
     * empty list resolves as "[]". Example: a message whose mMsgId is 12345678901234567 leaves
     * here with "mMsgId":"12345678901234567".
     */
    private void resolveMsg(Promise promise, List<IMMessage> list) {
        if (CollectionUtils.isEmpty(list)) {
            promise.resolve("[]");
            return;
        }
        Gson gson = new Gson();
        String msgContext = gson.toJson(list);
        // Message ids are sent as strings so JS does not lose precision on large longs
        msgContext = msgContext.replaceAll("\"mMsgId\":(\\d+)", "\"mMsgId\":\"$1\"");
        promise.resolve(msgContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "WowChatMsgModule";
    }

    @ReactMethod
    public void getXmMessages(String agentId, final String aiId, final int pageSize, final String lastMsgId, final Promise promise) {
        initialize();
        // lastMsgId is used as the anchor id for the local page; a non-numeric value throws here and
        // the promise never settles.
        long lastRemoteId = Long.parseLong(lastMsgId);
        // Built with the same arguments as in deleteMessage, so both methods reach the same
        // session for a given id.
        SessionId sessionId = SessionId.obtain(Long.parseLong(agentId), 0, 3, (short) 0, (short) 1061);
        final long sessionStartTime = 0L;
        IMClient.getInstance().getMessages(sessionId, lastRemoteId, sessionStartTime, pageSize, new IMClient.ResultCallback<List<IMMessage>>() {
            @Override
            public void onResult(List<IMMessage> content) {
                // Fewer local messages than a page: fill up from history
                if (content.size() < pageSize) {
                    // History is asked for 100 messages whatever pageSize is, so the result can be
                    // longer than a page. lastMsgId is also the anchor on this path.
                    IMClient.getInstance().queryHistoryMessages(sessionId, Long.parseLong(lastMsgId), sessionStartTime, 100, false, new HistoryController.HistoryMessageCallback() {
                        @Override
                        public void onSuccess(SessionId sessionId, List<IMMessage> imMessages, boolean b) {
                            // With no local messages, the history list alone is returned;
                            // otherwise the history messages are appended after the local page, so
                            // local messages come first in the result.
                            if (CollectionUtils.isEmpty(content)) {
                                resolveMsg(promise, imMessages);
                            } else {
                                content.addAll(imMessages);
                                resolveMsg(promise, content);
                            }
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            // If history fails, the short local page is still returned, so the
                            // promise resolves rather than rejecting.
                            resolveMsg(promise, content);
                        }
                    });
                } else {
                    resolveMsg(promise, content);
                }
            }
        });
    }


    @ReactMethod
    public void shareAgent(String agentInfoStr) {
        Gson gson = new Gson();
        AgentInfo agentInfo = gson.fromJson(agentInfoStr, AgentInfo.class);
        // Gson returns null for a null or empty JSON string; then nothing is shown, shared or
        // reported.
        if (agentInfo != null) {
            // An agent under review gets only a toast: no share sheet and no share statistic.
            if (agentInfo.isReviewing()) {
                ToastUtils.showToast(reactContext.getCurrentActivity(), "仔仔审核中，请稍后再试");
                return;
            }
            SharingActivity.shareAgentCard(reactContext.getCurrentActivity(), agentInfo, "c_smartassistant_w5ho3tjk");
            SessionStatistics.reportShare(this, agentInfo);
        }
    }

    @ReactMethod
    public void getAutoPlaySetting(Promise promise) {
        // Resolves with a boolean, unlike the message methods, which resolve with strings.
        promise.resolve(TtsConfig.getInstance().isAutoPlay());
    }

    @ReactMethod
    public void modifyAutoPlaySetting(boolean autoPlayEnable) {
        TtsConfig.getInstance().setAutoPlay(autoPlayEnable);
    }

    @ReactMethod
    public void deleteMessage(String sessionId, String aiId, Promise promise) {
        // The conversation is removed from the chat list before the IM delete runs and whatever
        // its outcome, so a failed delete still leaves the list entry gone.
        ChatListService.getInstance().deleteConversation(sessionId, null);
        SessionId id = SessionId.obtain(Long.parseLong(sessionId), 0, 3, (short) 0, (short) 1061);
        IMClient.getInstance().deleteSession(id, true, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ToastUtils.showToast(reactContext.getCurrentActivity(), "已删除所有聊天记录");
                // The clear event is posted only on success; the promise resolves true here and
                // false on failure and is never rejected.
                EventBus.getDefault().post(new SessionClearEvent(aiId, true, true));
                promise.resolve(true);
            }

            @Override
            public void onFailure(int i, String s) {
                promise.resolve(false);
            }
        });
    }

    @ReactMethod
    public void startNewChat(String aiId, final String msg) {
        // React methods run off the main thread, so the toast is posted to the UI thread; the
        // application context is used, so no current activity is needed.
        UIHandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(reactContext.getApplicationContext(), msg);
            }
        });
    }

}
