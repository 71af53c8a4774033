/*
 * Builds outgoing IM message beans of each kind by filling their setters, and attaches JSON
 * extension metadata about the device, app build and current session. Image messages get this
 * metadata from createCommonExtension as a JSONObject. The text builders assemble an equivalent
 * map inline, with extra keys such as clientSource, a teen-mode flag and pageSource. The class
 * also holds tables of message type numbers and a helper that removes from one type array the
 * values found in another. The multi-select type set is the only mutable shared state, and it is
 * filled on first query.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.meituan.android.mmpaas.PaasConfigCenter;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.NetworkUtil;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CustomEmotionMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {
    /**
     * Kept in ascending order, so it can serve as the sorted sourceList of filterDuplicateInArr.
     * getDefaultSupportedMsgTypeArr returns this same array instance, so a caller that writes into
     * it changes it for every later caller.
     */
    private static final int[] DEFAULT_SUPPORT_MSG_TYPES = {1, 2, 3, 4, 6, 7, 8, 11, 12, 17};

    private static final String TAG = "MessageFactory";

    private static final String TAG_CHANNEL = "channel";

    /**
     * Stays empty until the first isSupportMultiSelectMsgType call fills it.
     */
    private static final HashSet<Integer> SUPPORT_MULTI_SELECT_MSG_TYPES = new HashSet<>();

    /**
     * A new array is built on each call, so callers may modify the result freely.
     */
    public static int[] getServerMsgTypeArr() {
        return new int[]{1, 2, 3, 4, 7, 12};
    }

    public static int[] getDefaultSupportedMsgTypeArr() {
        return DEFAULT_SUPPORT_MSG_TYPES;
    }

    /**
     * The ASR text travels only inside the extension, as a JSON object holding a single "asr" key.
     * The extension is printed to the error log in debug builds.
     */
    public static AudioMessage createAudioMessage(String filePath, short codec, short duration, String asrText) {
        AudioMessage audioMessage = new AudioMessage();
        audioMessage.setPath(filePath);
        audioMessage.setDuration(duration);
        audioMessage.setCodec(codec);
        // Operation type 4 is also set by the file, video and image builders.
        audioMessage.setOperationType(4);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("asr", asrText);
        audioMessage.setExtension(jsonObject.toString());
        if (EnvUtils.isDebug()) {
            Log.e("WowDebug", "audioMessage:" + audioMessage.getExtension());
        }
        return audioMessage;
    }

    /**
     * Returns a JSONObject that is never null. If a put throws, the error is logged and the object
     * comes back holding only the keys written before the failure. source must be non-null because
     * its code is read unconditionally. context may be null, in which case feedItemId and
     * previousDxMsgId are left out.
     */
    public static JSONObject createCommonExtension(UserMessageSource source, SessionContext context) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "Android");
            object.put("ip", NetworkUtil.getLocalIpAddress());
            object.put("userMessageSource", source.getCode());
            object.put("appVersion", "1.18.2");
            object.put("uuid", CommonUtil.getUUID(MainApplication.getInstance()));
            if (EnvUtils.isOffline()) {
                // The gray setName marker can only be added in an offline environment, and only
                // when the stored flag is true. It defaults to false when the flag was never
                // written.
                boolean isGray = CIPStorageUtil.getInstance().getBoolean("env_gray_key", false);
                if (isGray) {
                    object.put("setName", "gray");
                }
            }
            if (context != null && !TextUtils.isEmpty(context.getFeedItemId())) {
                object.put("feedItemId", context.getFeedItemId());
            }
            if (context != null) {
                UIMessage lastMessage = context.getLastMessage();
                if (lastMessage != null) {
                    object.put("previousDxMsgId", lastMessage.getMsgID());
                }
            }
            // Reads the channel from the "build" config namespace, using a built-in default when
            // it is absent. The value is cast to String, so a stored non-string value throws
            // ClassCastException, which this catch does not handle.
            object.put(TAG_CHANNEL, (String) PaasConfigCenter.INSTANCE.getNamespace("build").get("channel", "meituan"));
        } catch (JSONException e) {
            LogUtil.reportLoganWithTag(TAG, "createCommonExtension " + e);
        }
        return object;
    }

    /**
     * Every custom emotion is marked as file type "BIG" and placed in the "default" group,
     * whatever the caller passes.
     */
    public static EmotionMessage createCustomEmotionMessage(String id, String packageId, String pkgName, String name, String type, String params) {
        CustomEmotionMessage emotionMessage = new CustomEmotionMessage();
        emotionMessage.setEmotionFileType("BIG");
        emotionMessage.setId(id);
        emotionMessage.setPackageId(packageId);
        emotionMessage.setPackageName(pkgName);
        emotionMessage.setGroup("default");
        emotionMessage.setName(name);
        emotionMessage.setType(type);
        emotionMessage.setParams(params);
        return emotionMessage;
    }

    public static EmotionMessage createEmotionMessage(String group, String type, String name) {
        EmotionMessage emotionMessage = new EmotionMessage();
        emotionMessage.setGroup(group);
        emotionMessage.setType(type);
        emotionMessage.setName(name);
        return emotionMessage;
    }

    public static EventMessage createEventMessage(String text) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setText(text);
        return eventMessage;
    }

    public static FileMessage createFileMessage(String filePath, String fileName, String fileFormat) {
        FileMessage fileMessage = new FileMessage();
        fileMessage.setPath(filePath);
        fileMessage.setName(fileName);
        fileMessage.setFormat(fileFormat);
        fileMessage.setOperationType(4);
        return fileMessage;
    }

    /**
     * Equivalent to createGeneralMessage(data, 0, ""), which gives message type 0 and an empty
     * summary.
     */
    public static GeneralMessage createGeneralMessage(byte[] data) {
        return createGeneralMessage(data, 0);
    }

    public static ImageMessage createImageMessage(String filePath, boolean isOrigin, SessionContext context) {
        // Image messages always carry the DEFAULT user message source.
        JSONObject commonExtension = createCommonExtension(UserMessageSource.DEFAULT, context);
        return createImageMessage(filePath, isOrigin, commonExtension);
    }

    /**
     * 创建图文混合消息
     */
    public static ImageMessage createImageTextMessage(String filePath, boolean isOrigin, String imageTextContent,
                                                      SessionContext context) {
        // Starts from the same common extension as a plain image and adds imgTextContent, so the
        // server sees both the image and its accompanying text in one message.
        JSONObject commonExtension = createCommonExtension(UserMessageSource.DEFAULT, context);
        try {
            commonExtension.put("imgTextContent", imageTextContent);
            if (context != null) {
                UIMessage lastMessage = context.getLastMessage();
                if (lastMessage != null) {
                    commonExtension.put("previousDxMsgId", lastMessage.getMsgID());
                }
            }
        } catch (JSONException e) {
            LogUtil.reportLoganWithTag(TAG, "createImageTextMessage error " + e);
        }
        // The extension is serialized to a string at this point, so later changes to
        // commonExtension do not reach the message.
        return createImageMessage(filePath, isOrigin, commonExtension);
    }

    public static LinkMessage createLinkMessage(String link, String title, String image, String content) {
        LinkMessage linkMessage = new LinkMessage();
        linkMessage.setLink(link);
        linkMessage.setTitle(title);
        linkMessage.setImage(image);
        linkMessage.setContent(content);
        return linkMessage;
    }

    private static MultiLinkMessage createMultiLinkMessage(String content, short num) {
        MultiLinkMessage multiLinkMessage = new MultiLinkMessage();
        multiLinkMessage.setContent(content);
        multiLinkMessage.setNum(num);
        return multiLinkMessage;
    }

    private static NoticeMessage createNoticeMessage(String title, String content, String image, String link) {
        NoticeMessage noticeMessage = new NoticeMessage();
        noticeMessage.setTitle(title);
        noticeMessage.setContent(content);
        noticeMessage.setImage(image);
        noticeMessage.setLink(link);
        return noticeMessage;
    }

    /**
     * commonExtension must be non-null. Its current contents are turned into a string once, so the
     * message keeps a snapshot of it.
     */
    public static TextMessage createTextMessage(String text, JSONObject commonExtension) {
        TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
        textMessage.setExtension(commonExtension.toString());
        return textMessage;
    }

    /**
     * Builds the same extension as the five-argument createTextMessage, without
     * inspirationRequestId. It adds imageTextRelatedMsgUuid and the image URL list under
     * "imageList". An empty or null imageTextRelatedMsgUuid is only logged: the message is still
     * built, just without that key.
     */
    public static TextMessage createTextMessageWithImage(Context context, String text, UserMessageSource source, SessionContext sessionContext, List<String> imageUrlList, String imageTextRelatedMsgUuid) {
        TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
        Map<String, Object> extension = new HashMap<>();
        extension.put("platform", "Android");
        extension.put("ip", NetworkUtil.getLocalIpAddress());
        extension.put("clientSource", "Wow");
        extension.put("uuid", CommonUtil.getUUID(MainApplication.getInstance()));
        extension.put("userMessageSource", source.getCode());
        extension.put("appVersion", "1.18.2");
        if (sessionContext != null) {
            UIMessage lastMessage = sessionContext.getLastMessage();
            if (lastMessage != null) {
                extension.put("previousDxMsgId", lastMessage.getMsgID());
            }
        }
        // Adds bsjAdolescent = 1 only when teen mode is on. Otherwise the key is absent rather
        // than set to 0.
        if (TeenagerModeHelper.isOpenedTeenagerMode(context)) {
            extension.put("bsjAdolescent", 1);
        }
        if (EnvUtils.isOffline()) {
            boolean isGray = CIPStorageUtil.getInstance().getBoolean("env_gray_key", false);
            if (isGray) {
                extension.put("setName", "gray");
            }
        }
        if (sessionContext != null && !TextUtils.isEmpty(sessionContext.getFeedItemId())) {
            extension.put("feedItemId", sessionContext.getFeedItemId());
        }
        if (sessionContext != null && !TextUtils.isEmpty(sessionContext.getPageSource())) {
            extension.put("pageSource", sessionContext.getPageSource());
        }
        if (!TextUtils.isEmpty(imageTextRelatedMsgUuid)) {
            extension.put("imageTextRelatedMsgUuid", imageTextRelatedMsgUuid);
        } else {
            LogUtil.reportLoganWithTag(TAG, "createTextMessageWithImage异常: imageMsgUuid is null");
        }
        extension.put(TAG_CHANNEL, (String) PaasConfigCenter.INSTANCE.getNamespace("build").get("channel", "meituan"));
        // The URL list is wrapped in a JSONArray, so it is stored as an array value and not as the
        // list's toString text.
        extension.put("imageList", new JSONArray(imageUrlList));
        textMessage.appendExtension(extension);
        return textMessage;
    }

    public static VCardMessage createVCardMessage(long uid, String name, String account, short type, short subType) {
        VCardMessage vCardMessage = new VCardMessage();
        vCardMessage.setUid(uid);
        vCardMessage.setName(name);
        vCardMessage.setAccount(account);
        vCardMessage.setType(type);
        vCardMessage.setSubType(subType);
        return vCardMessage;
    }

    public static VideoMessage createVideoMessage(String videoPath, String imagePath, long timestamp, int duration, short width, short height, long size) {
        VideoMessage videoMessage = new VideoMessage();
        videoMessage.setPath(videoPath);
        videoMessage.setScreenshotPath(imagePath);
        videoMessage.setDuration(duration);
        videoMessage.setTimestamp(timestamp);
        videoMessage.setWidth(width);
        videoMessage.setHeight(height);
        videoMessage.setSize(size);
        videoMessage.setOperationType(4);
        return videoMessage;
    }

    /**
     * Returns the elements of targetList that do not occur in sourceList, keeping targetList's
     * order and any repeats. Arrays.binarySearch needs sourceList sorted ascending. If either
     * array is null or empty, targetList itself is returned unchanged, possibly null. Example:
     * sourceList {1,2,3,4,7,12} and targetList {1,6,7,17} give {6,17}.
     */
    public static int[] filterDuplicateInArr(int[] sourceList, int[] targetList) {
        if (targetList == null || targetList.length < 1 || sourceList == null || sourceList.length < 1) {
            return targetList;
        }
        List<Integer> resultList = new ArrayList<>();
        for (int source : targetList) {
            int index = Arrays.binarySearch(sourceList, source);
            if (index < 0) {
                resultList.add(source);
            }
        }
        // Copies the boxed list into a primitive array of exactly the kept size; a targetList
        // fully covered by sourceList yields an empty array.
        int size = resultList.size();
        int[] finalArr = new int[size];
        for (int i = 0; i < size; i++) {
            finalArr[i] = resultList.get(i);
        }
        return finalArr;
    }

    /**
     * Fills the set lazily on the first call, then answers by membership. For example, 4 returns
     * true and 2 returns false.
     */
    public static boolean isSupportMultiSelectMsgType(int msgType) {
        // The isEmpty check is what makes the fill run only once, since the set is never cleared
        // afterwards.
        if (SUPPORT_MULTI_SELECT_MSG_TYPES.isEmpty()) {
            SUPPORT_MULTI_SELECT_MSG_TYPES.add(1);
            SUPPORT_MULTI_SELECT_MSG_TYPES.add(4);
            SUPPORT_MULTI_SELECT_MSG_TYPES.add(6);
            SUPPORT_MULTI_SELECT_MSG_TYPES.add(8);
            SUPPORT_MULTI_SELECT_MSG_TYPES.add(11);
            SUPPORT_MULTI_SELECT_MSG_TYPES.add(17);
        }
        return SUPPORT_MULTI_SELECT_MSG_TYPES.contains(msgType);
    }

    public static GeneralMessage createGeneralMessage(byte[] data, int msgType) {
        // Uses an empty string rather than null as the default summary.
        return createGeneralMessage(data, msgType, "");
    }

    /**
     * extension must be non-null; it is serialized to a string here. Passing isOrigin as true asks
     * for the original image to be uploaded.
     */
    public static ImageMessage createImageMessage(String filePath, boolean isOrigin, JSONObject extension) {
        ImageMessage imageMessage = new ImageMessage();
        imageMessage.setPath(filePath);
        imageMessage.setUploadOrigin(isOrigin);
        imageMessage.setOperationType(4);
        imageMessage.setExtension(extension.toString());
        return imageMessage;
    }

    public static EventMessage createEventMessage(String text, Map<String, Object> extension) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setText(text);
        // The map is handed to appendExtension as given; the keys it holds depend entirely on the
        // caller.
        eventMessage.appendExtension(extension);
        return eventMessage;
    }

    public static GeneralMessage createGeneralMessage(byte[] data, int msgType, String summary) {
        GeneralMessage message = new GeneralMessage();
        message.setData(data);
        message.setType(msgType);
        message.setSummary(summary);
        return message;
    }


    /**
     * Unlike the JSONObject overload, the extension is appended as a map rather than set as a
     * pre-serialized string.
     */
    public static TextMessage createTextMessage(String text, Map<String, Object> extension) {
        TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
        textMessage.appendExtension(extension);
        return textMessage;
    }

    public static TextMessage createTextMessage(Context context, String text, UserMessageSource source, SessionContext sessionContext) {
        // Passes a null inspirationRequestId, so the resulting extension has no
        // inspirationRequestId key.
        return createTextMessage(context, text, source, sessionContext, null);
    }

    /**
     * Always sets platform, ip, clientSource, uuid, userMessageSource, appVersion and channel.
     * Other keys are added only when their input is present: previousDxMsgId if the session has a
     * last message, and bsjAdolescent if teen mode is on. So are inspirationRequestId, feedItemId
     * and pageSource when non-empty, and setName in the offline gray case. source must be
     * non-null; sessionContext may be null.
     */
    public static TextMessage createTextMessage(Context context, String text, UserMessageSource source, SessionContext sessionContext, String inspirationRequestId) {
        TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
        Map<String, Object> extension = new HashMap<>();
        extension.put("platform", "Android");
        extension.put("ip", NetworkUtil.getLocalIpAddress());
        extension.put("clientSource", "Wow");
        extension.put("uuid", CommonUtil.getUUID(MainApplication.getInstance()));
        extension.put("userMessageSource", source.getCode());
        extension.put("appVersion", "1.18.2");
        if (sessionContext != null) {
            UIMessage lastMessage = sessionContext.getLastMessage();
            if (lastMessage != null) {
                extension.put("previousDxMsgId", lastMessage.getMsgID());
            }
        }
        if (TeenagerModeHelper.isOpenedTeenagerMode(context)) {
            extension.put("bsjAdolescent", 1);
        }
        if (!TextUtils.isEmpty(inspirationRequestId)) {
            extension.put("inspirationRequestId", inspirationRequestId);
        }
        if (EnvUtils.isOffline()) {
            boolean isGray = CIPStorageUtil.getInstance().getBoolean("env_gray_key", false);
            if (isGray) {
                extension.put("setName", "gray");
            }
        }
        if (sessionContext != null && !TextUtils.isEmpty(sessionContext.getFeedItemId())) {
            extension.put("feedItemId", sessionContext.getFeedItemId());
        }
        if (sessionContext != null && !TextUtils.isEmpty(sessionContext.getPageSource())) {
            extension.put("pageSource", sessionContext.getPageSource());
        }
        // The channel is resolved on every call rather than cached, so a config change shows up in
        // the next message built.
        extension.put(TAG_CHANNEL, (String) PaasConfigCenter.INSTANCE.getNamespace("build").get("channel", "meituan"));
        textMessage.appendExtension(extension);
        return textMessage;
    }
}
