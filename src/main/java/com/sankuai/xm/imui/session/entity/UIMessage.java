/*
 * Wraps a raw IM message with the state a chat list needs to show it. setRawMsg stores the
 * message, classifies it once into a view type and, for some kinds, a parsed extension object,
 * then seeds the opposite read state. The is* helpers and feed-guide checks read that cached
 * classification rather than the message itself. Per-message UI flags (pin, like, report, expand,
 * exposure, music, download, stream progress) live in a concurrent string-keyed map behind typed
 * put/get helpers that fall back to defaults. One music auto-play uuid sits in a Bundle shared by
 * every instance, and equality, hashing and ordering all go through the raw message.
 */
package com.sankuai.xm.imui.session.entity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CustomEmotionMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.imui.common.entity.ImageMessageExtension;
import com.sankuai.xm.imui.common.entity.TextMessageExtension;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.msg.BanbanUserSendImageMsgEntity;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message消息体封装类，
 * 主要用来存储消息列表视图的一些附属属性
 */
public class UIMessage<M extends IMMessage> implements Comparable<UIMessage> {

    /**
     * Raw message-type codes matched against getMsgType() in generateMsgViewType; the view-type
     * constants below reuse the same numbers for the plain kinds (text 1, audio 2, video 3, image
     * 4, emotion 11, event 12).
     */
    private static final int TYPE_TXT = 1;
    private static final int TYPE_AUD = 2;
    private static final int TYPE_VID = 3;
    private static final int TYPE_IMG = 4;
    private static final int TYPE_EMOTION = 11;
    private static final int TYPE_EVENT = 12;
    private static final int TYPE_GENERAL = 17;
    private static final int TYPE_CUSTOM_EMOTION = 19;
    /**
     * Returned by getRawMsgType when no raw message is set, so callers get a value outside the
     * codes above instead of a null dereference.
     */
    private static final int EMPTY_MESSAGE_MSG_TYPE = 100;
    private static final int MSG_VIEW_TYPE_TEXT = 1;
    private static final int MSG_VIEW_TYPE_AUDIO = 2;
    private static final int MSG_VIEW_TYPE_VIDEO = 3;
    private static final int MSG_VIEW_TYPE_IMAGE = 4;
    private static final int MSG_VIEW_TYPE_EMOTION = 11;
    private static final int MSG_VIEW_TYPE_SYSTEM = 12;
    /**
     * Default view type, kept when no branch of generateMsgViewType matches or when a type code
     * arrives with an unexpected message class.
     */
    private static final int MSG_VIEW_TYPE_UNDEFINED = 18;
    private static final int MSG_VIEW_TYPE_CUSTOM_EMOTICON = 22;
    /**
     * Also compared directly against GeneralMessage.getType(), as is the custom-emoji value, so
     * these two general sub-types map one-to-one onto view types.
     */
    private static final int MSG_VIEW_TYPE_GUIDE_GREETING = 200;
    private static final int MSG_VIEW_TYPE_MUSIC_CARD = 100;
    private static final int MSG_VIEW_TYPE_CALL_RECORD_CARD = 101;
    private static final int MSG_VIEW_TYPE_TASK_CENTER_CARD = 102;
    private static final int MSG_VIEW_TYPE_PROMOTION_CARD = 104;
    private static final int MSG_VIEW_TYPE_CUSTOM_EMOJI = 105;
    private static final int MSG_VIEW_TYPE_MULTI_IMAGE = 106;
    private static final String Tag = "UIMessage";
    /**
     * Keys read from the JSON in MsgAddition additionData; KEY_REPORT below is read from that JSON
     * and is also used as a runtime map key.
     */
    private static final String ADDITION_KEY_PIN = "pin";
    private static final String ADDITION_KEY_VOTE = "vote";
    /**
     * Keys of runtimeCacheMap; each must always be written and read with one Java type, because
     * the typed getters return their default when the stored object has another class.
     */
    private static final String KEY_PIN = "isPined";
    private static final String KEY_LIKE_STATE = "isLike";
    private static final String KEY_REPORT = "report";
    private static final String KEY_EXPAND = "isExpand";
    private static final String KEY_EXPOSE = "isExposed";
    private static final String KEY_EXPOSE_FUNC_BAR = "isExposedFunctionBar";
    private static final String KEY_MUSIC_DURATION = "musicDuration";
    private static final String KEY_MUSIC_PLAYING = "isPlayingMusic";
    private static final String KEY_MUSIC_PLAY_PRE = "isMusicPlayNow";
    private static final String KEY_AUDIO_MSG_HAS_DECODE_TEXT = "isShowAudioMsgText";
    private static final String KEY_IS_LAST_DATA = "isLastData";
    private static final String KEY_DOWNLOAD_PROGRESS = "downloadProgress";
    private static final String KEY_MEDIA_DOWNLOAD_FAIL = "isMediaDownloadFail";
    private static final String KEY_IS_MULTI_SELECTED = "isMultiSelected";
    private static final String KEY_LOCAL_PLACEHOLDER_MSG_TAG = "isLocalPlaceholder";
    private static final String KEY_IS_NEW_RECEIVED_FEED_GUIDE_MESSAGE = "isNewReceivedFeedGuideMessage";
    private static final String KEY_CURRENT_STREAM_SUBSTR = "currentStreamSubStr";
    private static final String KEY_STREAM_FINISH = "isStreamFinish";
    /**
     * 静态运行时数据，app运行中或重建session中使用
     * 注意：app kill后会丢失数据，该机制一般不推荐使用，主要用于不影响业务流程的标志性数据，比如音乐卡片自动播放第一条
     * 使用动态map存储，为的是较节省的运行时存储
     */
    private static final Bundle staticRuntimeCache = new Bundle();
    /**
     * The wrapped message, null until setRawMsg is called; the getters that tolerate null
     * substitute a default (0, "", 100 or false).
     */
    private M mRawMsg;
    private boolean showTimestamp;
    private boolean isPlaceholderMsg = false;
    private boolean isBanbanMsg;
    /**
     * The sets are stored by reference exactly as passed to their setters; nothing in this class
     * fills or reads them.
     */
    private Set<Long> mOppositeReaUids;
    private Set<Long> mOppositeUnreadUids;
    private int mStyle;
    /**
     * Recomputed only in setRawMsg, so it stays 18 until a message is set.
     */
    private int msgViewType = MSG_VIEW_TYPE_UNDEFINED;
    // 对端未读数
    private int mOppositeUnreadCount;
    // 对端消息全局已读状态
    private int mOppositeStatus;
    private MsgAddition mMsgAddition;
    /**
     * Parsed form of the latest additionData that parsed successfully; it keeps its previous value
     * when the addition is null or its JSON is malformed.
     */
    private JSONObject msgAdditionJSON;
    /**
     * Parsed per-kind payload produced alongside the view type (text or image extension,
     * call-record data, music, promotion, multi-image or Banban image entity); the feed-guide
     * checks inspect its class.
     */
    private Object extensionObj;
    // 减少编写存储起始控件类，以及频繁迭代动态使用这里
    private final ConcurrentHashMap<String, Object> runtimeCacheMap = new ConcurrentHashMap<>();

    /**
     * Maps a raw message to a view type and, as a side effect, replaces extensionObj only in the
     * branches that parse a payload; other branches leave whatever an earlier call stored. Within
     * one type code the checks run in order and the first match wins, so a call-record text
     * message becomes 101 even when it is a TextMessage.
     */
    private int generateMsgViewType(M msg) {
        if (msg == null) {
            return MSG_VIEW_TYPE_UNDEFINED;
        }
        int msgViewType = MSG_VIEW_TYPE_UNDEFINED;
        switch (msg.getMsgType()) {
            case 0:
                // 消息类型0直接对应视图类型0
                msgViewType = 0;
                break;
            case TYPE_TXT:
                if (IMUIMsgUtils.isCallRecordsMessage(msg)) {
                    msgViewType = MSG_VIEW_TYPE_CALL_RECORD_CARD;
                    extensionObj = IMUIMsgUtils.getCallRecordsExtendData(msg);
                } else if (msg instanceof TextMessage) {
                    msgViewType = MSG_VIEW_TYPE_TEXT;
                    extensionObj = IMUIMsgUtils.getTextMessageExtension(msg);
                }
                break;
            case TYPE_IMG:
                if (msg instanceof ImageMessage) {
                    msgViewType = MSG_VIEW_TYPE_IMAGE;
                    extensionObj = IMUIMsgUtils.getImageMessageExtension(msg);
                }
                break;
            case TYPE_AUD:
                if (msg instanceof AudioMessage) {
                    msgViewType = MSG_VIEW_TYPE_AUDIO;
                }
                break;
            case TYPE_VID:
                if (msg instanceof VideoMessage) {
                    msgViewType = MSG_VIEW_TYPE_VIDEO;
                }
                break;
            case TYPE_GENERAL:
                if (msg instanceof GeneralMessage) {
                    // General messages are split first by their own type field, then by content
                    // checks in IMUIMsgUtils; if none matches, the result stays 18.
                    int generalType = ((GeneralMessage) msg).getType();
                    if (99 == generalType) {
                        // 通用消息类型99沿用自身值作为视图类型
                        msgViewType = 99;
                    } else if (MSG_VIEW_TYPE_CUSTOM_EMOJI == generalType) {
                        msgViewType = MSG_VIEW_TYPE_CUSTOM_EMOJI;
                    } else if (MSG_VIEW_TYPE_GUIDE_GREETING == generalType) {
                        msgViewType = MSG_VIEW_TYPE_GUIDE_GREETING;
                    } else {
                        if (IMUIMsgUtils.isMusicMessage(msg)) {
                            msgViewType = MSG_VIEW_TYPE_MUSIC_CARD;
                            extensionObj = IMUIMsgUtils.parseMusicMsgEntity(msg);
                        } else if (IMUIMsgUtils.isInteractMessage(msg)) {
                            msgViewType = MSG_VIEW_TYPE_TASK_CENTER_CARD;
                        } else if (IMUIMsgUtils.isPromotionMessage(msg)) {
                            msgViewType = MSG_VIEW_TYPE_PROMOTION_CARD;
                            extensionObj = IMUIMsgUtils.getPromotionMsgEntity(msg);
                        } else if (IMUIMsgUtils.isMultiImageMessage(msg)) {
                            msgViewType = MSG_VIEW_TYPE_MULTI_IMAGE;
                            extensionObj = IMUIMsgUtils.parseImagesMsgEntity(msg);
                        } else if (IMUIMsgUtils.isBanbanUserSendImageMessage(msg)) {
                            BanbanUserSendImageMsgEntity banbanMsgEntity = IMUIMsgUtils.parseBanbanUserSendImageMsgEntity(msg);
                            extensionObj = banbanMsgEntity;
                            if (banbanMsgEntity != null) {
                                // Example: an entity with three images gives 202 and one with a
                                // single image gives 201; a null entity leaves the view type at 18
                                // with extensionObj null.
                                msgViewType = banbanMsgEntity.getImageList().size() > 1 ? 202 : 201;
                            }
                        } else if (IMUIMsgUtils.isBanbanConversationDividerMessage(msg)) {
                            msgViewType = 203;
                        }
                    }
                }
                break;
            case TYPE_EMOTION:
                if (msg instanceof EmotionMessage) {
                    msgViewType = MSG_VIEW_TYPE_EMOTION;
                }
                break;
            case TYPE_EVENT:
                if (msg instanceof EventMessage) {
                    msgViewType = MSG_VIEW_TYPE_SYSTEM;
                }
                break;
            case TYPE_CUSTOM_EMOTION:
                if (msg instanceof CustomEmotionMessage) {
                    msgViewType = MSG_VIEW_TYPE_CUSTOM_EMOTICON;
                }
                break;
            default:
                msgViewType = MSG_VIEW_TYPE_UNDEFINED;
        }
        return msgViewType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UIMessage)) {
            return false;
        }

        if (mRawMsg == null) {
            return ((UIMessage<?>) obj).getRawMsg() == null;
        }

        return mRawMsg.equals(((UIMessage<?>) obj).getRawMsg());
    }

    public String getExtension() {
        return mRawMsg == null ? "" : mRawMsg.getExtension();
    }

    public M getRawMsg() {
        return mRawMsg;
    }

    public int getRawMsgType() {
        return mRawMsg == null ? EMPTY_MESSAGE_MSG_TYPE : mRawMsg.getMsgType();
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Same test as isCallRecordsType. Each of these type checks returns false when there is no raw
     * message, although msgViewType would already be 18 in that case.
     */
    public boolean isCallRecordCard() {
        return mRawMsg == null ? false : getMsgViewType() == MSG_VIEW_TYPE_CALL_RECORD_CARD;
    }

    public boolean isCallRecordsType() {
        return mRawMsg == null ? false : getMsgViewType() == MSG_VIEW_TYPE_CALL_RECORD_CARD;
    }

    public boolean isMultiImageType() {
        return mRawMsg == null ? false : getMsgViewType() == MSG_VIEW_TYPE_MULTI_IMAGE;
    }

    public boolean isMusicCard() {
        return mRawMsg == null ? false : getMsgViewType() == MSG_VIEW_TYPE_MUSIC_CARD;
    }

    public boolean isPromotionCard() {
        return mRawMsg == null ? false : getMsgViewType() == MSG_VIEW_TYPE_PROMOTION_CARD;
    }

    public boolean isTextType() {
        return mRawMsg == null ? false : getMsgViewType() == MSG_VIEW_TYPE_TEXT;
    }

    /**
     * The report flag is stored as the string "1" in the cache map, set either by setUserReported
     * or by setMsgAddition; nothing here clears it.
     */
    public boolean isUserReported() {
        return "1".equals(getStringFromCacheMap(KEY_REPORT, ""));
    }

    public void setUserReported() {
        putStringToCacheMap(KEY_REPORT, "1");
    }

    /**
     * mMsgAddition is assigned before parsing, so after a JSONException it holds the new addition
     * while msgAdditionJSON and the flags keep their earlier values. On success pin is rewritten
     * every time ("1" gives true, anything else false). Vote is stored verbatim, and optString
     * gives "" when it is absent, which reads as neither like nor dislike. Report can only be
     * switched on.
     */
    public void setMsgAddition(MsgAddition msgAddition) {
        mMsgAddition = msgAddition;
        if (msgAddition != null && msgAddition.getAdditionData() != null) {
            try {
                msgAdditionJSON = new JSONObject(msgAddition.getAdditionData());
                boolean isPin = "1".equals(msgAdditionJSON.optString(ADDITION_KEY_PIN));
                setPin(isPin);
                setLike(msgAdditionJSON.optString(ADDITION_KEY_VOTE));
                boolean isUserReport = "1".equals(msgAdditionJSON.optString(KEY_REPORT));
                if (isUserReport) {
                    setUserReported();
                }
            } catch (JSONException e) {
                LogUtil.logDebug("setMsgAddition error:" + e);
            }
        }
    }

    public boolean isBanbanMsg() {
        return isBanbanMsg;
    }

    public void setBanbanMsg(boolean banbanMsg) {
        isBanbanMsg = banbanMsg;
    }

    public int getOppositeUnreadCount() {
        return mOppositeUnreadCount;
    }

    /**
     * Keeps the raw message's opposite status in step with the count: any positive count writes 0,
     * and zero or a negative count writes 1.
     */
    public void setOppositeUnreadCount(int oppositeUnreadCount) {
        mOppositeUnreadCount = oppositeUnreadCount;
        if (mRawMsg != null) {
            mRawMsg.setMsgOppositeStatus(oppositeUnreadCount > 0 ? 0 : 1);
        }
    }

    public Set<Long> getOppositeReadUids() {
        return mOppositeReaUids;
    }

    public int getOppositeStatus() {
        return mOppositeStatus;
    }

    public Set<Long> getOppositeUnreadUids() {
        return mOppositeUnreadUids;
    }

    /**
     * Unlike the other raw-message getters this one has no null check, so a raw message must be
     * set before calling it.
     */
    public long getTimeStamp() {
        return mRawMsg.getSts();
    }

    @Override
    public int hashCode() {
        return mRawMsg != null ? mRawMsg.hashCode() : 0;
    }

    public boolean isPlaceholderMsg() {
        return isPlaceholderMsg;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public boolean isMultiSelected() {
        return getBooleanFromCacheMap(KEY_IS_MULTI_SELECTED, false);
    }

    public void setMultiSelected(boolean isMultiSelected) {
        putBooleanToCacheMap(KEY_IS_MULTI_SELECTED, isMultiSelected);
    }

    /**
     * Needs both the stored flag and a feed-guide extension, so setting the flag on a message
     * whose extension is not a guide text, image or greeting still returns false.
     */
    public boolean isNewReceivedFeedGuideMessage() {
        boolean result = getBooleanFromCacheMap(KEY_IS_NEW_RECEIVED_FEED_GUIDE_MESSAGE, false);
        return result && isFeedGuideMessage();
    }

    /**
     * Only text and image messages can qualify, because only their branches in generateMsgViewType
     * store a TextMessageExtension or an ImageMessageExtension.
     */
    public boolean isFeedGuideMessage() {
        return isFeedGuideTextMessage() || isFeedGuideImageMessage() || isFeedGuideGreetingMessage();
    }

    public boolean isFeedGuideGreetingMessage() {
        if (extensionObj instanceof TextMessageExtension) {
            return ((TextMessageExtension) extensionObj).isGreetingContentMsg();
        } else {
            return false;
        }
    }

    public boolean isFeedGuideImageMessage() {
        if (extensionObj instanceof ImageMessageExtension) {
            return ((ImageMessageExtension) extensionObj).isImageContentMsg();
        } else {
            return false;
        }
    }

    public boolean isFeedGuideTextMessage() {
        if (extensionObj instanceof TextMessageExtension) {
            return ((TextMessageExtension) extensionObj).isTextContentMsg();
        } else {
            return false;
        }
    }

    public void setExpand(boolean expand) {
        putBooleanToCacheMap(KEY_EXPAND, expand);
    }

    public boolean isExpand() {
        return getBooleanFromCacheMap(KEY_EXPAND, false);
    }

    public boolean isExposed() {
        return getBooleanFromCacheMap(KEY_EXPOSE, false);
    }

    public void setExposed(boolean isExposed) {
        putBooleanToCacheMap(KEY_EXPOSE, isExposed);
    }

    public boolean isExposedFunctionBar() {
        return getBooleanFromCacheMap(KEY_EXPOSE_FUNC_BAR, false);
    }

    public void setExposedFunctionBar(boolean expose) {
        putBooleanToCacheMap(KEY_EXPOSE_FUNC_BAR, expose);
    }

    public boolean isLastCallRecordData() {
        return getBooleanFromCacheMap(KEY_IS_LAST_DATA, false);
    }

    public void setLastCallRecordTag(boolean isLastData) {
        putBooleanToCacheMap(KEY_IS_LAST_DATA, isLastData);
    }

    public String getCurrentStreamSubStr() {
        return getStringFromCacheMap(KEY_CURRENT_STREAM_SUBSTR, "");
    }

    public void setCurrentStreamSubStr(String currentStreamSubStr) {
        putStringToCacheMap(KEY_CURRENT_STREAM_SUBSTR, currentStreamSubStr);
    }

    /**
     * The default is true, so a message that never went through streaming counts as finished until
     * setStreamFinish(false) is called.
     */
    public boolean isStreamFinish() {
        //判断是否卡片流消息,是否为finished状态
        return getBooleanFromCacheMap(KEY_STREAM_FINISH, true);
    }

    public void setStreamFinish(boolean streamFinish) {
        putBooleanToCacheMap(KEY_STREAM_FINISH, streamFinish);
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public int getMsgViewType() {
        return msgViewType;
    }

    public int getProgress() {
        return getIntFromCacheMap(KEY_DOWNLOAD_PROGRESS, 0);
    }

    /**
     * The 0 to 100 range is only an annotation; the value is stored unchanged as an Integer.
     */
    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        putIntToCacheMap(KEY_DOWNLOAD_PROGRESS, progress);
    }

    public JSONObject getMsgAdditionJSON() {
        return msgAdditionJSON;
    }

    public Object getExtensionObj() {
        return extensionObj;
    }

    public void setPin(boolean isPin) {
        putBooleanToCacheMap(KEY_PIN, isPin);
    }

    public boolean isPined() {
        return getBooleanFromCacheMap(KEY_PIN, false);
    }

    /**
     * Stored as given: "1" reads as like, "-1" as dislike, and any other value or no value as
     * neither. A null argument is not allowed because ConcurrentHashMap rejects null values; the
     * same holds for setCurrentStreamSubStr.
     */
    public void setLike(String likeState) {
        putStringToCacheMap(KEY_LIKE_STATE, likeState);
    }

    public boolean isLike() {
        return "1".equals(getStringFromCacheMap(KEY_LIKE_STATE, "0"));
    }

    public boolean isDisLike() {
        return "-1".equals(getStringFromCacheMap(KEY_LIKE_STATE, "0"));
    }

    public MsgAddition getMsgAddition() {
        return mMsgAddition;
    }

    public void setOppositeReadUids(Set<Long> oppositeReadUids) {
        mOppositeReaUids = oppositeReadUids;
    }

    public void setOppositeStatus(int status) {
        mOppositeStatus = status;
    }

    public void setOppositeUnreadUids(Set<Long> oppositeUnreadUids) {
        mOppositeUnreadUids = oppositeUnreadUids;
    }

    public void setPlaceholderMsg(boolean placeholderMsg) {
        isPlaceholderMsg = placeholderMsg;
    }

    /**
     * Setting a message re-derives the view type and extension, then seeds the read state.
     * Example: opposite status 0 gives count 1 and writes status 0 back; status 1 gives count 0
     * and writes 1. Any other non-zero status, such as 2, gives count 0 and is rewritten on the
     * raw message as 1 by setOppositeUnreadCount, while mOppositeStatus keeps the 2 read before
     * that rewrite.
     */
    public void setRawMsg(M msg) {
        mRawMsg = msg;
        msgViewType = generateMsgViewType(mRawMsg);
        if (mRawMsg != null) {
            setOppositeStatus(mRawMsg.getMsgOppositeStatus());
            setOppositeUnreadCount(mRawMsg.getMsgOppositeStatus() == 0 ? 1 : 0);
        }
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    @Override
    public String toString() {
        return "UIMessage{" + "mRawMsg=" + ((this.mRawMsg == null) ? "" : this.mRawMsg.keyParamToString()) + '\'' + ", mOppositeUnreadCount=" + this.mOppositeUnreadCount + ", mOppositeStatus=" + this.mOppositeStatus + '}';
    }

    public void setMusicDuration(long duration) {
        putLongToCacheMap(KEY_MUSIC_DURATION, duration);
    }

    public long getMusicDuration() {
        return getLongFromCacheMap(KEY_MUSIC_DURATION, 0);
    }


    public boolean isPlayingMusic() {
        return getBooleanFromCacheMap(KEY_MUSIC_PLAYING, false);
    }

    public void setPlayingMusic(boolean status) {
        putBooleanToCacheMap(KEY_MUSIC_PLAYING, status);
    }

    public boolean isShowAudioMsgText() {
        return getBooleanFromCacheMap(KEY_AUDIO_MSG_HAS_DECODE_TEXT, false);
    }

    public void setShowAudioMsgText(boolean status) {
        putBooleanToCacheMap(KEY_AUDIO_MSG_HAS_DECODE_TEXT, status);
    }

    // 以uuid标记当前需要立即播放的音乐
    public boolean isMusicPlayNow(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        return Objects.equals(staticRuntimeCache.getString(KEY_MUSIC_PLAY_PRE, ""), uuid);
    }

    /**
     * Overwrites the single process-wide uuid, so only the most recently marked music message
     * reports isMusicPlayNow as true.
     */
    public void setMusicAutoPlayUUID(String uuid) {
        staticRuntimeCache.putString(KEY_MUSIC_PLAY_PRE, uuid);
    }

    public boolean isLocalPlaceholder() {
        return getBooleanFromCacheMap(KEY_LOCAL_PLACEHOLDER_MSG_TAG, false);
    }

    public void setLocalPlaceholderMsgTag(boolean isLocalPlaceholder) {
        putBooleanToCacheMap(KEY_LOCAL_PLACEHOLDER_MSG_TAG, isLocalPlaceholder);
    }

    public void setNewReceivedFeedGuideMessage() {
        putBooleanToCacheMap(KEY_IS_NEW_RECEIVED_FEED_GUIDE_MESSAGE, true);
    }

    /**
     * Non-text view types always count as final; only text messages are checked through
     * IMUIMsgUtils.
     */
    public boolean isFinalMessage() {
        if (!isTextType()) {
            return true;
        }
        return IMUIMsgUtils.isFinalMsg(this);
    }

    @Override
    public int compareTo(@NonNull UIMessage o) {
        if (this.mRawMsg.getSts() <= 0) {
            this.mRawMsg.setSts(this.mRawMsg.getCts());
        }
        if (o.mRawMsg.getSts() <= 0) {
            o.mRawMsg.setSts(o.mRawMsg.getCts());
        }
        if (this.getRawMsg().getMsgId() == 0 || o.getRawMsg().getMsgId() == 0) {
            return Long.compare(this.getTimeStamp(), o.getTimeStamp());
        }
        return Long.compare(this.getRawMsg().getMsgId(), o.getRawMsg().getMsgId());
    }


    public long getMsgID() {
        return mRawMsg != null ? mRawMsg.getMsgId() : 0;
    }

    public String getMsgUuid() {
        return mRawMsg != null ? mRawMsg.getMsgUuid() : "";
    }

    public int getMsgStatus() {
        return mRawMsg != null ? mRawMsg.getMsgStatus() : 0;
    }

    public boolean isMediaDownloadFail() {
        return getBooleanFromCacheMap(KEY_MEDIA_DOWNLOAD_FAIL, false);
    }

    public void setMediaDownloadFail(boolean isMediaDownloadFail) {
        putBooleanToCacheMap(KEY_MEDIA_DOWNLOAD_FAIL, isMediaDownloadFail);
    }

    private void putBooleanToCacheMap(String key, boolean value) {
        runtimeCacheMap.put(key, value);
    }

    private void putIntToCacheMap(String key, int value) {
        runtimeCacheMap.put(key, value);
    }

    private void putLongToCacheMap(String key, long value) {
        runtimeCacheMap.put(key, value);
    }

    private void putStringToCacheMap(String key, String value) {
        runtimeCacheMap.put(key, value);
    }

    /**
     * Each typed getter returns the stored value only when the key exists and holds exactly the
     * expected boxed class. Otherwise, or if an exception is thrown, it returns the caller's
     * default, and only the exception case is logged. For example, a Long stored under a key that
     * is read with getIntFromCacheMap yields the default.
     */
    private boolean getBooleanFromCacheMap(String key, boolean defaultValue) {
        try {
            if (runtimeCacheMap.containsKey(key)) {
                Object value = runtimeCacheMap.get(key);
                if (value instanceof Boolean) {
                    return (Boolean) value;
                }
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(Tag, "getBooleanFromCacheMap error = " + e);
        }
        return defaultValue;
    }

    private int getIntFromCacheMap(String key, int defaultValue) {
        try {
            if (runtimeCacheMap.containsKey(key)) {
                Object value = runtimeCacheMap.get(key);
                if (value instanceof Integer) {
                    return (int) value;
                }
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(Tag, "getIntFromCacheMap error = " + e);
        }
        return defaultValue;
    }

    private long getLongFromCacheMap(String key, long defaultValue) {
        try {
            if (runtimeCacheMap.containsKey(key)) {
                Object value = runtimeCacheMap.get(key);
                if (value instanceof Long) {
                    return (long) value;
                }
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(Tag, "getLongFromCacheMap error = " + e);
        }
        return defaultValue;
    }

    private String getStringFromCacheMap(String key, String defaultValue) {
        try {
            if (runtimeCacheMap.containsKey(key)) {
                Object value = runtimeCacheMap.get(key);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(Tag, "getStringFromCacheMap error = " + e);
        }
        return defaultValue;
    }

    /**
     * Same condition as isTextType: any message whose view type is plain text qualifies.
     */
    public boolean canBeUsedToCreatePlotCard() {
        return mRawMsg == null ? false : getMsgViewType() == MSG_VIEW_TYPE_TEXT;
    }
}
