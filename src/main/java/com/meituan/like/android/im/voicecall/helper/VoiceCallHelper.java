/*
 * Builds the call-signalling messages sent as DataRecords and turns stored call transcripts into
 * chat UI messages. Each build method fills a VoiceCallEventData, and buildMessage wraps it in a
 * header and body envelope, serialises it to JSON with Gson, and stamps the channel and the
 * voice-call type. handleCallRecords maps each transcript record to a text UIMessage with a local
 * message ID and a style. It also lists the runtime permissions a call needs.
 */
package com.meituan.like.android.im.voicecall.helper;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.voicecall.VoiceCallRecordMsg;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.im.voicecall.VoiceCallConstants;
import com.meituan.like.android.im.voicecall.model.VoiceCallEvent;
import com.meituan.like.android.im.voicecall.model.VoiceCallEventBody;
import com.meituan.like.android.im.voicecall.model.VoiceCallEventData;
import com.meituan.like.android.im.voicecall.model.VoiceCallEventHeader;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class VoiceCallHelper {
    private static final String TAG = "VoiceCallHelper";

    /**
     * A null agent yields an empty DataRecord instead of a call message; a null messageId becomes
     * "" and a null callSource becomes ROLE_USER.
     */
    public static DataRecord buildCallMessage(AgentInfo agentProfile, @Nullable String callId, @Nullable String messageId, @Nullable String callSource) {
        if (agentProfile == null) {
            return new DataRecord();
        }
        VoiceCallEventData data = new VoiceCallEventData();
        data.agentId = agentProfile.agentId;
        data.callId = callId;
        data.pubId = agentProfile.pubId;
        data.token = UserCenter.getInstance().getToken();
        data.deviceId = CommonUtil.getUUID(MainApplication.getAppContext());
        data.feedItemId = messageId == null ? "" : messageId;
        data.callSource = callSource == null ? VoiceCallConstants.ROLE_USER : callSource;
        return buildMessage("call", data);
    }

    public static DataRecord buildCallAckMessage(String vbotSessionId, int status) {
        // An empty session ID yields an empty DataRecord, as in buildInterruptMessage;
        // buildReleaseMessage does not check.
        if (TextUtils.isEmpty(vbotSessionId)) {
            return new DataRecord();
        }
        VoiceCallEventData data = new VoiceCallEventData();
        data.sessionId = vbotSessionId;
        data.status = status;
        return buildMessage("call_ack", data);
    }

    public static DataRecord buildReleaseMessage(String sessionId, String voiceCallId) {
        VoiceCallEventData data = new VoiceCallEventData();
        data.sessionId = sessionId;
        data.callId = voiceCallId;
        return buildMessage("release", data);
    }

    public static DataRecord buildInterruptMessage(String vbotSessionId) {
        if (TextUtils.isEmpty(vbotSessionId)) {
            return new DataRecord();
        }
        VoiceCallEventData data = new VoiceCallEventData();
        data.sessionId = vbotSessionId;
        return buildMessage("interrupt", data);
    }

    /**
     * The header carries the event name and EVENT_VERSION; the body carries the data, and a null
     * data becomes an empty VoiceCallEventData.
     */
    private static DataRecord buildMessage(String eventName, VoiceCallEventData eventData) {
        VoiceCallEventData data = eventData == null ? new VoiceCallEventData() : eventData;
        VoiceCallEventHeader header = new VoiceCallEventHeader();
        header.event = eventName;
        header.version = VoiceCallConstants.EVENT_VERSION;
        VoiceCallEventBody body = new VoiceCallEventBody();
        body.data = data;
        VoiceCallEvent voiceCallEvent = new VoiceCallEvent();
        voiceCallEvent.header = header;
        voiceCallEvent.body = body;
        DataRecord message = new DataRecord();
        message.setMessage(convertToByteArray(voiceCallEvent));
        message.setChannel((short) 1061);
        message.setType(VoiceCallConstants.VOICE_CALL_TYPE);
        return message;
    }

    public static byte[] convertToByteArray(VoiceCallEvent voiceCallEvent) {
        String json = new Gson().toJson(voiceCallEvent);
        // Encodes with the platform default charset, which is UTF-8 on Android.
        return json.getBytes();
    }

    public static <T> T convertToObject(String content, Class<T> clazz) {
        return new Gson().fromJson(content, clazz);
    }

    /**
     * Returns an empty list for null or empty input; an exception mid-loop is logged and the
     * messages built so far are returned.
     */
    public static List<UIMessage> handleCallRecords(AgentInfo agentProfile, List<VoiceCallRecordMsg> recordMsgs) {
        List<UIMessage> uiMessages = new ArrayList<>();
        if (CollectionUtils.isEmpty(recordMsgs)) {
            return uiMessages;
        }
        try {
            int recordSize = recordMsgs.size();
            for (int index = 0; index < recordSize; index++) {
                VoiceCallRecordMsg recordMsg = recordMsgs.get(index);
                if (recordMsg != null) {
                    UIMessage uiMessage = new UIMessage();
                    TextMessage rawMsg = MessageFactory.createTextMessage(recordMsg.content, new HashMap<>());
                    if (VoiceCallConstants.ROLE_USER.equals(recordMsg.role)) {
                        // User lines use the signed-in IM uid; other roles take the agent's pubId
                        // as both sender and chat ID, which throws if pubId is not numeric.
                        rawMsg.setFromUid(IMClient.getInstance().getUid());
                    } else {
                        rawMsg.setFromUid(Long.parseLong(agentProfile.pubId));
                        rawMsg.setChatId(Long.parseLong(agentProfile.pubId));
                        rawMsg.setFromName(agentProfile.name);
                    }
                    // This runs for every record, so it replaces the agent name set above.
                    rawMsg.setFromName("voiceCallRecordsMsg");
                    // 通话记录消息使用从 10000 起的本地消息 ID
                    rawMsg.setMsgId(10000 + index);
                    uiMessage.setRawMsg(rawMsg);
                    int style = CommonAdapter.getInstance().getStyle(uiMessage);
                    uiMessage.setStyle(style);
                    // Only a final record whose style is 1 is tagged as the last call record.
                    if (index == recordSize - 1 && style == 1) {
                        uiMessage.setLastCallRecordTag(true);
                    }
                    uiMessages.add(uiMessage);
                }
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "CallRecordsHelper handleCallRecords error", e);
        }
        return uiMessages;
    }

    /**
     * Recording audio is the only permission requested.
     */
    public static String[] getVoiceCallRequiredPermissions() {
        String[] permissions;
        permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        return permissions;
    }
}
