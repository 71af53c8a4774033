/*
 * Utilities that classify IM messages and pull data out of their JSON extension strings and
 * addition data, mostly by reading a "msgType", "recallType", "msgSequenceType" or similar key.
 * getMsgSummary is the main consumer: it checks the call-record and extension classifiers, then
 * picks a summary by the numeric message type. Streaming state is judged by isHasStreamMessage,
 * which relies on isReceivedTimeout, which in turn uses isPlaceholderMsg and the concatenated
 * imChunks text from getAdditionData. The one piece of shared state is a static string that
 * isBacktraceType reads and writes as a one-entry cache.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.time.SntpClock;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.voicecall.VoiceCallRecordMsg;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.meituan.like.android.im.voicecall.model.VoiceCallMsgExtendData;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.entity.ImageMessageExtension;
import com.sankuai.xm.imui.common.entity.TextMessageExtension;
import com.sankuai.xm.imui.common.processors.EmotionManager;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.entity.msg.BanbanUserSendImageMsgEntity;
import com.sankuai.xm.imui.session.entity.msg.ImagesMsgEntity;
import com.sankuai.xm.imui.session.entity.msg.MusicMsgEntity;
import com.sankuai.xm.imui.session.entity.msg.PromotionMsgEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMUIMsgUtils {
    
    private static final String TAG = "IMUIMsgUtils";
    
    /**
     * Single-entry cache holding the last extension string that isBacktraceType parsed as
     * recallType "3". It is static, so every caller shares it, and a failed parse resets it to
     * null.
     */
    private static String backtraceTypeExtensionJson;

    /**
     * Wraps a raw IMMessage in a UIMessage and asks the common adapter for its display style.
     */
    public static UIMessage createUIMessage(IMMessage imMessage, boolean isBanbanMsg) {
        UIMessage uiMessage = new UIMessage<>();
        // The raw message is set before getStyle runs, so the UIMessage handed to the adapter
        // already carries it. The Banban flag is only set afterwards.
        uiMessage.setRawMsg(imMessage);
        uiMessage.setStyle(CommonAdapter.getInstance().getStyle(uiMessage));
        uiMessage.setBanbanMsg(isBanbanMsg);
        return uiMessage;
    }

    /**
     * Returns the streamed text of a message by joining its addition-data "imChunks" array. The
     * result is "" for a null message, missing data, a missing array or a parse error.
     */
    public static String getAdditionData(UIMessage uiMessage) {
        if (uiMessage == null) {
            return "";
        }
        try {
            // Prefers the JSON object the UIMessage already holds, and parses the raw addition
            // string only when that object is absent.
            JSONObject additionDataJson = uiMessage.getMsgAdditionJSON();

            if (additionDataJson == null && uiMessage.getMsgAddition() != null) {
                additionDataJson = new JSONObject(uiMessage.getMsgAddition().getAdditionData());
            }

            JSONArray imChunks;

            if (additionDataJson != null && (imChunks = additionDataJson.optJSONArray("imChunks")) != null) {
                StringBuilder stringBuilder = new StringBuilder();
                if (imChunks.length() > 0) {
                    Object o;
                    // Only String elements are appended and others are skipped, so ["Hel", 5,
                    // "lo"] yields "Hello". An empty array yields "".
                    for (int i = 0; i < imChunks.length(); i++) {
                        o = imChunks.opt(i);
                        if (o instanceof String) {
                            stringBuilder.append(o);
                        }
                    }
                }
                return stringBuilder.toString();
            }
        } catch (Exception e) {
            LogUtil.logDebug("getAdditionDataNew error:" + e);
        }
        return "";
    }

    /**
     * Builds call-record data from the extension: rtcSessionId, rtcCallDuration (0 when absent,
     * via optInt) and a "lastMsgList" JSON string that Gson deserializes into a list. Any parse
     * failure returns null.
     */
    public static VoiceCallMsgExtendData getCallRecordsExtendData(IMMessage imMessage) {
        if (imMessage == null || TextUtils.isEmpty(imMessage.getExtension())) {
            return null;
        }
        VoiceCallMsgExtendData extendData = new VoiceCallMsgExtendData();
        try {
            JSONObject jsonObject = new JSONObject(imMessage.getExtension());
            String rtcSessionId = jsonObject.optString("rtcSessionId");
            int rtcCallDuration = jsonObject.optInt("rtcCallDuration");
            String lastMsgListJson = jsonObject.optString("lastMsgList");
            Gson gson = new Gson();
            List<VoiceCallRecordMsg> lastMsgList = gson.fromJson(lastMsgListJson, new TypeToken<List<VoiceCallRecordMsg>>() {
            }.getType());

            extendData.rtcSessionId = rtcSessionId;
            extendData.rtcCallDuration = rtcCallDuration;
            extendData.lastMsgList = lastMsgList;
            return extendData;
        } catch (Exception e) {
            LogUtil.logDebug("getCallRecordsExtendData error:" + e);
        }
        return null;
    }

    /**
     * Returns null for a missing or empty extension, and otherwise leaves parsing to
     * ImageMessageExtension.
     */
    public static ImageMessageExtension getImageMessageExtension(IMMessage imMessage) {
        if (imMessage == null || TextUtils.isEmpty(imMessage.getExtension())) {
            return null;
        }
        return ImageMessageExtension.createWithExtension(imMessage.getExtension());
    }

    /**
     * The extension's "msgBody" is itself a JSON string that must be parsed again. The summary is
     * userName directly followed by eventContent, so "A" and " joined" give "A joined". If either
     * part is empty, or parsing fails, the result is null.
     */
    public static String getInteractiveMsgSummary(IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                String msgBody = jsonObject.optString("msgBody", "");
                if (!TextUtils.isEmpty(msgBody)) {
                    JSONObject msgBodyObj = new JSONObject(msgBody);
                    String userName = msgBodyObj.optString("userName", "");
                    String eventContent = msgBodyObj.optString("eventContent", "");
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(eventContent)) {
                        return userName + eventContent;
                    }
                }
            } catch (Exception e) {
                LogUtil.logDebug("getInteractiveMsgEntity error:" + e);
            }
        }
        return null;
    }

    /**
     * 从消息体里获取消息的图片地址，优先获取缩略图的地址
     *
     * @param imMessageBean 消息体
     * @return 图片地址，如果没获取到，返回NULL
     */
    public static String getMsgImageUrl(IMMessage imMessageBean) {
        if (imMessageBean == null) {
            return null;
        }
        String imgUrl = null;
        // Only types 4 and 17 can yield a URL. Every other type returns null.
        switch (imMessageBean.getMsgType()) {
            case 4: {
                // 图片消息
                if (imMessageBean instanceof ImageMessage) {
                    ImageMessage message = (ImageMessage) imMessageBean;
                    // Falls back from the thumbnail to the normal URL, then to the origin URL,
                    // each step taken only when the previous one is empty.
                    imgUrl = message.getThumbnailUrl();
                    if (TextUtils.isEmpty(imgUrl)) {
                        imgUrl = message.getNormalUrl();
                    }
                    if (TextUtils.isEmpty(imgUrl)) {
                        imgUrl = ((ImageMessage) imMessageBean).getOriginUrl();
                    }
                }
            }
            break;
            case 17: {
                // 通用消息
                if (isPromotionMessage(imMessageBean)) {
                    PromotionMsgEntity promotionMsgEntity = getPromotionMsgEntity(imMessageBean);
                    if (promotionMsgEntity != null) {
                        imgUrl = promotionMsgEntity.getImageUrl();
                    }
                }
            }
            break;
        }
        return imgUrl;
    }

    /**
     * 取消息摘要
     */
    public static String getMsgSummary(IMMessage imMessage, Context context) {
        // Returns null when either argument is null. The call-record check runs before the type
        // switch, so a call record of any message type gets the fixed bracketed label.
        if (imMessage != null && context != null) {
            if (isCallRecordsMessage(imMessage)) {
                return "[\u901a\u8bdd\u8bb0\u5f55]";
            }
            String summary = "";
            switch (imMessage.getMsgType()) {
                // Each specialised branch breaks out of the switch only when it produced non-empty
                // text. Otherwise control falls through to the generic GeneralMessage summary
                // below. For example, a promotion with an empty title ends up using the general
                // summary.
                case 17: {     //通用消息类型
                    if (isPromotionMessage(imMessage)) {
                        PromotionMsgEntity promotionMsgEntity = getPromotionMsgEntity(imMessage);
                        if (promotionMsgEntity != null && !TextUtils.isEmpty(promotionMsgEntity.getTitle())) {
                            summary = promotionMsgEntity.getTitle();
                            break;
                        }
                    } else if (isSystemNotification(imMessage)) {
                        String systemSummary = getSystemNotificationSummary(imMessage);
                        if (!TextUtils.isEmpty(systemSummary)) {
                            summary = systemSummary;
                            break;
                        }
                    } else if (isInteractiveMessage(imMessage)) {
                        String interactiveMsgSummary = getInteractiveMsgSummary(imMessage);
                        if (!TextUtils.isEmpty(interactiveMsgSummary)) {
                            summary = interactiveMsgSummary;
                            break;
                        }
                    }
                    // The cast assumes every type-17 message is a GeneralMessage. An empty summary
                    // falls back to the compatible content, then to a generic resource string.
                    String originRichText = ((GeneralMessage) imMessage).getSummary();
                    if (TextUtils.isEmpty(originRichText)) {
                        if (!TextUtils.isEmpty(imMessage.getCompatibleContent())) {
                            summary = imMessage.getCompatibleContent();
                        } else {
                            summary = context.getResources().getString(R.string.xm_sdk_msg_general);
                        }
                    }
                    else {
                        // A non-empty summary is run through the emotion text processor, just like
                        // plain text.
                        String fixedRichText = getMsgSummaryText(originRichText);
                        summary = fixedRichText;
                    }
                    break;
                }
                case 4: {//图片消息类型
                    summary = context.getResources().getString(R.string.xm_sdk_msg_img);
                    break;
                }
                // Type 19 falls back to a resource string when the emotion name is empty, whereas
                // type 11 below always brackets the name as it is.
                case 19: {
                    String name = ((EmotionMessage) imMessage).getName();
                    if (!TextUtils.isEmpty(name)) {
                        summary = "[" + name + "]";
                    } else {
                        summary = context.getResources().getString(R.string.xm_sdk_msg_emotion);
                    }
                    break;
                }
                case 11: {
                    EmotionMessage emotionMessage = (EmotionMessage) imMessage;
                    summary = "[" + emotionMessage.getName() + "]";
                    break;
                }
                case 12: {
                    // Event and text messages both go through getMsgSummaryText, so failures in
                    // the text processor fall back to the raw text.
                    summary = getMsgSummaryText(((EventMessage) imMessage).getText());
                    break;
                }
                case 1: {
                    String originText = ((TextMessage) imMessage).getText();
                    String fixedText = getMsgSummaryText(originText);
                    summary = fixedText;
                    break;
                }
                default:
                    // Unknown types use the compatible content when there is any, and otherwise a
                    // generic "unknown" resource string.
                    if (TextUtils.isEmpty(imMessage.getCompatibleContent())) {
                        summary = context.getResources().getString(R.string.xm_sdk_msg_unknown_tips);
                    } else {
                        summary = imMessage.getCompatibleContent();
                    }
                    break;
            }
            return summary;
        }
        return null;
    }

    /**
     * 用文本处理器处理摘要文本
     * @param originText 原始摘要
     * @return 如果处理过程出现异常，会返回origin
     */
    private static String getMsgSummaryText(String originText) {
        // Empty input, including null, is returned unchanged without calling the processor.
        // Catching Throwable means even errors from the processor yield the original text.
        try {
            if (TextUtils.isEmpty(originText)) {
                return originText;
            }
            return EmotionManager.getInstance().getTextProcessor().process(originText).toString();
        }catch (Throwable throwable) {
            LogUtil.reportLoganWithTag(TAG, "getMsgSummaryText", throwable);
            return originText;
        }
    }

    /**
     * Returns the extension's "musicTitle", or "" when the extension is empty, unparsable or lacks
     * the key.
     */
    public static String getMusicName(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                String musicTitle = jsonObject.optString("musicTitle", "");
                return musicTitle;
            } catch (Exception e) {
                LogUtil.logDebug("getMusicName error:" + e);
            }
        }
        return "";
    }

    /**
     * 获取非纯文本消息的TTS朗读文案
     */
    public static String getNonTextMsgTTSPlayText(IMMessage imMessage) {
        // Text messages are excluded and always get "". Image messages read "imgTextContent".
        // General messages read "selectionTitle" from the nested "selectionInfo" object. Any other
        // type returns "".
        if (imMessage == null || (imMessage instanceof TextMessage)) {
            return "";
        }
        String extension = imMessage.getExtension();
        try {
            if (imMessage instanceof ImageMessage) {
                String imgTextContent = new JSONObject(extension).optString("imgTextContent", "");
                return imgTextContent;
            } else if (imMessage instanceof GeneralMessage) {
                JSONObject selectionObject = new JSONObject(extension).optJSONObject("selectionInfo");
                if (selectionObject != null) {
                    return selectionObject.optString("selectionTitle", "");
                }
            }
        } catch (JSONException e) {
            LogUtil.logDebug("getNonTextMsgTTSPlayText error:" + e);
        }
        return "";
    }

    public static PromotionMsgEntity getPromotionMsgEntity(IMMessage imMessage) {
        // Extracts the "promotionInfo" object from the extension, re-serializes it and maps it
        // onto PromotionMsgEntity with Gson. A missing object, an empty extension or a parse error
        // gives null.
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject extensionObj = new JSONObject(imMessage.getExtension());
                JSONObject jsonObject = extensionObj.optJSONObject("promotionInfo");
                if (jsonObject == null) {
                    return null;
                }
                PromotionMsgEntity promotionMsgEntity = new Gson().fromJson(jsonObject.toString(), PromotionMsgEntity.class);
                return promotionMsgEntity;
            } catch (Exception e) {
                LogUtil.logDebug("getPromotionMsgEntity error:" + e);
            }
        }
        return null;
    }

    public static String getSystemNotificationSummary(IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                // The extension's "msgBody" is a JSON string parsed a second time. A "heatEvent"
                // eventType reads "heatEventText" and every other eventType reads "title". Either
                // may be "" when the key is absent.
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                String content = jsonObject.optString("msgBody", "");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject contentObject = new JSONObject(content);
                    String eventType = contentObject.optString("eventType", "");
                    String text;
                    if ("heatEvent".equals(eventType)) {
                        // 热门事件通知（特殊处理）
                        text = contentObject.optString("heatEventText", "");
                    } else {
                        text = contentObject.optString("title", "");
                    }
                    return text;
                }
            } catch (Exception e) {
                LogUtil.logDebug("getSystemNotificationMsgEntity error:" + e);
            }
        }
        // The result is null only when there is no usable extension or msgBody, or when parsing
        // failed. An empty string is possible when msgBody parses but lacks the field.
        return null;
    }

    public static String getTextFromTextMessage(UIMessage uiMessage, String defaultText) {
        // Only a TextMessage raw message yields its text. A null wrapper, a null raw message or
        // any other type returns defaultText.
        if (uiMessage != null && uiMessage.getRawMsg() != null && (uiMessage.getRawMsg() instanceof TextMessage)) {
            return ((TextMessage) uiMessage.getRawMsg()).getText();
        }
        return defaultText;
    }

    public static TextMessageExtension getTextMessageExtension(IMMessage imMessage) {
        if (imMessage == null || TextUtils.isEmpty(imMessage.getExtension())) {
            return null;
        }
        // Same guard as the image variant: an empty extension gives null before
        // TextMessageExtension is asked to parse.
        return TextMessageExtension.createWithExtension(imMessage.getExtension());
    }

    /**
     * Agent 提示消息
     */
    public static boolean isAgentHintMessage(UIMessage uiMessage) {
        // True only for a GeneralMessage whose inner type is 105.
        return uiMessage != null && uiMessage.getRawMsg() != null && (uiMessage.getRawMsg() instanceof GeneralMessage)
                && (105 == ((GeneralMessage) uiMessage.getRawMsg()).getType());
    }

    public static boolean isBacktraceType(IMMessage message) {
        if (message == null) {
            return false;
        }

        String extension = message.getExtension();
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        // Fast path: an extension identical to the cached one is accepted without parsing.
        if (extension.equals(backtraceTypeExtensionJson)) {
            return true;
        }
        // Substring pre-check that skips JSON parsing for extensions that cannot contain the key.
        if (!extension.contains("recallType")) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(extension);
            // optString converts a numeric 3 to "3", so both 3 and "3" match. A match replaces the
            // cached string, so only the latest backtrace extension stays cached.
            if ("3".equals(jsonObject.optString("recallType"))) {
                backtraceTypeExtensionJson = extension;
                return true;
            }
        } catch (Exception e) {
            backtraceTypeExtensionJson = null;
        }
        return false;
    }

    public static boolean isBanType(UIMessage message) {
        if (message != null
                && message.getRawMsg() != null
                && message.getRawMsg().getExtension() != null) {
            try {
                // recallType "1" (string or number) marks a ban. A parse error returns false
                // rather than throwing.
                JSONObject jsonObject = new JSONObject(message.getRawMsg().getExtension());
                return "1".equals(jsonObject.optString("recallType"));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isBanbanConversationDividerMessage(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                // Divider, user-sent-image, interact, interactive, multi-image, music, promotion
                // and system-notification checks all follow one pattern. They parse the extension
                // and compare "msgType" with a fixed value, and treat an empty extension or a
                // parse error as false.
                if ("conversationDividingLine".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isBanbanConversationDividerMessage error:" + e);
            }
        }
        return false;
    }

    public static boolean isBanbanUserSendImageMessage(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("images".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isBanbanUserSendMessage error:" + e);
            }
        }
        return false;
    }

    public static boolean isCallRecordsMessage(@NonNull IMMessage imMessage) {
        String extension = imMessage.getExtension();
        if (!TextUtils.isEmpty(extension)) {
            // The cheap substring test rejects most extensions before any JSON parsing. Only an
            // exact msgType "rtcCall" counts.
            if (!extension.contains("rtcCall")) {
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("rtcCall".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isCallRecordsMessage error:" + e);
            }
        }
        return false;
    }

    /**
     * 判断是否是错误消息
     */
    public static boolean isErrorMessage(UIMessage message) {
        // Error messages are recognised by the numeric "msgErrorType" in the extension. A missing
        // key reads as 0, which is not in the list, so it returns false.
        if (message == null || message.getRawMsg() == null || message.getRawMsg().getExtension().isEmpty()) {
            return false;
        }
        try {
            String extension = message.getRawMsg().getExtension();
            JSONObject extensionObj = new JSONObject(extension);
            int msgErrorType = extensionObj.optInt("msgErrorType");
            switch (msgErrorType) {
                case 10001:
                case 10002:
                case 10003:
                case 20001:
                case 20002:
                case 9999:
                    return true;
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "isErrorMsg error " + e);
        }

        return false;
    }

    /**
     * "msgSequenceType" 2 marks the final message of a sequence. A missing key reads as 0 and
     * yields false. Parse errors are swallowed and also give false.
     */
    public static boolean isFinalMsg(IMMessage imMessage) {
        if (imMessage == null || imMessage.getExtension().isEmpty()) {
            return false;
        }
        try {
            String extension = imMessage.getExtension();
            JSONObject extensionObj = new JSONObject(extension);
            return extensionObj.optInt("msgSequenceType") == 2;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * UIMessage overload with the same msgSequenceType == 2 rule, applied to the raw message.
     */
    public static boolean isFinalMsg(UIMessage message) {
        if (message == null || message.getRawMsg() == null || message.getRawMsg().getExtension().isEmpty()) {
            return false;
        }
        try {
            String extension = message.getRawMsg().getExtension();
            JSONObject extensionObj = new JSONObject(extension);
            return extensionObj.optInt("msgSequenceType") == 2;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Compares the sender uid with the current uid from IMUIManager, and is false for a null
     * wrapper or a null raw message.
     */
    public static boolean isFromCurrentRealUser(UIMessage pluginMessage) {
        return pluginMessage != null
                && pluginMessage.getRawMsg() != null
                && pluginMessage.getRawMsg().getFromUid() == IMUIManager.getInstance().getCurrentUid();
    }

    public static boolean isFromCurrentRealUser(@NonNull IMMessage message) {
        return message.getFromUid() == IMUIManager.getInstance().getCurrentUid();
    }

    /**
     * Also true for call-record messages whatever their sender, so those count as the current
     * user's.
     */
    public static boolean isFromCurrentUser(UIMessage pluginMessage) {
        return pluginMessage != null
                && pluginMessage.getRawMsg() != null
                && (isFromCurrentRealUser(pluginMessage.getRawMsg()) || pluginMessage.isCallRecordsType());
    }

    /**
     * Only text-type UIMessages are checked. Every other type is never a greeting.
     */
    public static boolean isGreeting(UIMessage uiMessage) {
        if (uiMessage != null && uiMessage.isTextType()) {
            return isGreeting(uiMessage.getRawMsg());
        }
        return false;
    }

    public static boolean isGreeting(IMMessage imMessage) {
        if (imMessage == null) {
            return false;
        }
        // AgentMessageFactory's check wins first. Otherwise the extension must contain an
        // "isGreeting" key whose value is "1" or 1.
        if (AgentMessageFactory.isGreetingMessage(imMessage)) {
            return true;
        }
        String extension = imMessage.getExtension();
        if (extension == null || !extension.contains("isGreeting")) {
            return false;
        }
        try {
            JSONObject extensionObj = new JSONObject(extension);
            return "1".equals(extensionObj.optString("isGreeting"));
        } catch (JSONException e) {
            LogUtil.logDebug("isGreeting error:" + e);
        }
        return false;
    }

    /**
     * 判断消息排序上是否有消息在流式传输
     */
    public static boolean isHasStreamMessage(List<UIMessage> uiMessages) {
        if (uiMessages == null || uiMessages.isEmpty()) {
            return false;
        }
        int count = uiMessages.size();
        //倒序查找未结束或未超时的占位消息
        for (int i = count - 1; i >= 0; i--) {
            UIMessage message = uiMessages.get(i);
            if (message != null && message.isPlaceholderMsg() && (!message.isStreamFinish() || !IMUIMsgUtils.isReceivedTimeout(message))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInteractMessage(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("interact".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isInteractMessage error:" + e);
            }
        }
        return false;
    }

    public static boolean isInteractiveMessage(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("agentEventNotification".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isInteractiveMessage error:" + e);
            }
        }
        return false;
    }

    public static boolean isMessageTimeout(UIMessage uiMessage, int maxDayCount) {
        // Requires a positive timestamp and a positive day count, and returns false otherwise. The
        // long literals keep the product from overflowing int: 7 days gives 7*24*60*60*1000 =
        // 604800000 ms.
        if (uiMessage != null && uiMessage.getTimeStamp() > 0 && maxDayCount > 0) {
            return SntpClock.currentTimeMillis() - uiMessage.getTimeStamp() > maxDayCount * 24L * 60L * 60L * 1000L;
        }
        return false;
    }

    public static boolean isMultiImageMessage(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("multiImg".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isMultiImageMessage error:" + e);
            }
        }
        return false;
    }

    public static boolean isMusicBeforeCard(IMMessage message) {
        if (message == null) {
            return false;
        }

        String extension = message.getExtension();
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        // Substring pre-check before parsing. optBoolean treats a missing key as false, and also
        // accepts the string "true".
        if (!extension.contains("isMusicCard")) {
            return false;
        }
        try {
            return new JSONObject(message.getExtension()).optBoolean("isMusicCard", false);
        } catch (Exception e) {
            LogUtil.logDebug("isMusicBeforeCard error:" + e);
        }
        return false;
    }

    public static boolean isMusicMessage(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("music".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isMusicMessage error:" + e);
            }
        }
        return false;
    }

    /**
     * "msgSequenceType" 1 marks a streaming placeholder. A missing key (0) or a parse error gives
     * false.
     */
    public static boolean isPlaceholderMsg(UIMessage message) {
        if (message == null || message.getRawMsg() == null || message.getRawMsg().getExtension().isEmpty()) {
            return false;
        }
        try {
            String extension = message.getRawMsg().getExtension();
            JSONObject extensionObj = new JSONObject(extension);
            return extensionObj.optInt("msgSequenceType") == 1;
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Playability is decided purely by the numeric message type, 2 or 13.
     */
    public static boolean isPlayableMessage(IMMessage uiMessage) {
        if (uiMessage == null) {
            return false;
        }
        int msgType = uiMessage.getMsgType();
        return msgType == 2 || msgType == 13;
    }

    public static boolean isPromotionMessage(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("promotion".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isPromotionMessage error:" + e);
            }
        }
        return false;
    }

    public static boolean isReceivedTimeout(UIMessage message) {
        // Only placeholders can time out, and the non-placeholder case returns false before the
        // message is touched. A placeholder with no chunk text yet is measured from its own
        // timestamp: created at 1000 and checked at 62000, 61000 > 60000 means timed out.
        long currentTimeMillis = SntpClock.currentTimeMillis();
        if (isPlaceholderMsg(message)) {
            if (TextUtils.isEmpty(getAdditionData(message))) {
                //根本没收到message
                if ((currentTimeMillis - message.getTimeStamp()) > 60000) {
                    //60秒没收到数据 流
                    return true;
                }
            } else if (message.getMsgAddition() != null) {
                // Once chunk text exists, the clock is measured from the addition's sts value
                // instead, so each update to sts restarts the 60000 ms window.
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "\u5224\u65ad\u662f\u5426\u8d85\u65f6\uff1a" + message.getMsgAddition());
                }
                if (currentTimeMillis - message.getMsgAddition().getSts() > 60000) {
                    //60秒没有接收到sts更新 流
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSystemNotification(@NonNull IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                if ("systemNotification".equals(jsonObject.optString("msgType"))) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("isSystemNotification error:" + e);
            }
        }
        return false;
    }

    /**
     * 判断是否是通话记录列表消息
     */
    public static boolean isVoiceCallRecordsListMessage(IMMessage message) {
        // Unlike the other checks, this one reads the sender name rather than the extension.
        if (message == null) {
            return false;
        }
        return "voiceCallRecordsMsg".equals(message.getFromName());
    }

    /**
     * Builds the entity from the parsed extension without a validity check. Only a null message,
     * an empty extension or a constructor or parse error yields null.
     */
    public static BanbanUserSendImageMsgEntity parseBanbanUserSendImageMsgEntity(IMMessage imMessage) {
        if (imMessage == null) {
            return null;
        }
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                BanbanUserSendImageMsgEntity msgEntity = new BanbanUserSendImageMsgEntity(jsonObject);
                return msgEntity;
            } catch (Exception e) {
                LogUtil.logDebug("parseBanbanUserSendImagesMsgEntity error:" + e);
            }
        }
        return null;
    }

    public static ImagesMsgEntity parseImagesMsgEntity(IMMessage imMessage) {
        if (imMessage == null) {
            return null;
        }
        if (!TextUtils.isEmpty(imMessage.getExtension())) {
            try {
                JSONObject jsonObject = new JSONObject(imMessage.getExtension());
                ImagesMsgEntity msgEntity = new ImagesMsgEntity(jsonObject);
                // An entity that parses but fails isValid is discarded as null.
                if (msgEntity.isValid()) {
                    return msgEntity;
                }
            } catch (Exception e) {
                LogUtil.logDebug("parseImagesMsgEntity error:" + e);
            }
        }
        return null;
    }

    public static MusicMsgEntity parseMusicMsgEntity(IMMessage imMessage) {
        // A null extension is rejected up front, but an empty one reaches the parser, fails, and
        // is reported with the raw extension text.
        if (imMessage == null || imMessage.getExtension() == null) {
            return null;
        }
        String extension = imMessage.getExtension();
        try {
            JSONObject jsonObject = new JSONObject(extension);
            MusicMsgEntity msgEntity = new MusicMsgEntity(jsonObject);
            if (msgEntity.isValid()) {
                return msgEntity;
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "parseMusicMsgEntity extension=" + extension);
        }
        return null;
    }

    /*
     * 拼接附加信息中的文本块
     * */
    public static String getAdditionData(MsgAddition msgAddition) {
        // Same chunk joining as the UIMessage overload, but it always parses the raw addition
        // string. A null or empty string returns "" before parsing.
        if (msgAddition == null || msgAddition.getAdditionData() == null || msgAddition.getAdditionData().isEmpty()) {
            return "";
        }
        try {
            JSONObject additionDataJson = new JSONObject(msgAddition.getAdditionData());

            JSONArray imChunks;

            // A missing "imChunks" array skips the join and returns "". Non-string elements are
            // dropped, so [1, "ok"] yields "ok".
            if ((imChunks = additionDataJson.optJSONArray("imChunks")) != null) {
                StringBuilder stringBuilder = new StringBuilder();
                if (imChunks.length() > 0) {
                    Object o;
                    for (int i = 0; i < imChunks.length(); i++) {
                        o = imChunks.opt(i);
                        if (o instanceof String) {
                            stringBuilder.append(o);
                        }
                    }
                }
                return stringBuilder.toString();
            }
        } catch (Exception e) {
            LogUtil.logDebug("getAdditionData error:" + e);
        }
        return "";
    }
}
