package com.sankuai.xm.im.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CallRecordsMessage;
import com.sankuai.xm.im.message.bean.CustomEmotionMessage;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.ExtensionMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UnknownMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.session.SessionId;

import org.json.JSONObject;

/**
 * Helpers of messages: their JSON form (the form of the local database and of the server), the time
 * in a message id, and the categories of sessions.
 */
public class MessageUtils {
    private static final Gson GSON = new Gson();

    public static Class<? extends IMMessage> classOf(int msgType) {
        switch (msgType) {
            case 1:
                return TextMessage.class;
            case 2:
                return AudioMessage.class;
            case 3:
                return VideoMessage.class;
            case 4:
                return ImageMessage.class;
            case 6:
                return LinkMessage.class;
            case 7:
                return MultiLinkMessage.class;
            case 8:
                return FileMessage.class;
            case 10:
                return VCardMessage.class;
            case 11:
                return EmotionMessage.class;
            case 12:
                return EventMessage.class;
            case 13:
                return CallRecordsMessage.class;
            case 14:
                return NoticeMessage.class;
            case 16:
                return TTMessage.class;
            case 17:
                return GeneralMessage.class;
            case 18:
                return ExtensionMessage.class;
            case 19:
                return CustomEmotionMessage.class;
            case -2:
                return DataMessage.class;
            default:
                return UnknownMessage.class;
        }
    }

    public static String toJson(IMMessage msg) {
        return GSON.toJson(msg);
    }

    public static JSONObject toJSONObject(IMMessage msg) {
        try {
            return new JSONObject(toJson(msg));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * The message of a JSON form; its msgType picks the class. Null for a broken form.
     */
    public static IMMessage fromJson(String json) {
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            int msgType = obj.has("msgType") ? obj.get("msgType").getAsInt() : 0;
            return GSON.fromJson(obj, classOf(msgType));
        } catch (Exception e) {
            IMLog.e("MessageUtils::fromJson, " + e);
            return null;
        }
    }

    /**
     * The server time (ms) at which the server gave the message its id.
     */
    public static long msgIdToStamp(long msgId) {
        return msgId / 1000;
    }

    public static boolean isIMPeerService(int category) {
        return category == 1;
    }

    public static boolean isGroupService(int category) {
        return category == 2;
    }

    public static boolean isPubService(int category) {
        return category == 3 || category == 5;
    }

    /**
     * The session categories of the services: 1 peer chat, 2 group chat, 3 public accounts.
     */
    public static java.util.List<Integer> getAllCategoryOfService(int... services) {
        java.util.List<Integer> list = new java.util.ArrayList<>();
        for (int s : services) {
            if (s == 3) {
                list.add(3);
                list.add(5);
            } else {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The session of a server JSON object (uid/pubid, peerUid, channel, peerAppId) of a session type
     * (1 peer, 2 group, 3 public account).
     */
    public static SessionId sessionIdFromApiJson(int sType, JSONObject json) {
        if (json == null) {
            return null;
        }
        long chatId = json.optLong("chatId", json.optLong(sType == 3 ? "pubid" : sType == 2 ? "gid" : "uid"));
        return SessionId.obtain(chatId, json.optLong("peerUid"), sType, (short) json.optInt("peerAppId"),
                (short) json.optInt("channel"));
    }

    /**
     * The form of the message the local database writes.
     */
    public static IMMessage imMessageToDBMessage(IMMessage msg) {
        return msg;
    }

    /**
     * True when newMsg (the same message as oldMsg) carries a send or read state the shown one must take.
     */
    public static boolean shouldMessageStatusChange(IMMessage oldMsg, IMMessage newMsg) {
        if (oldMsg == null || newMsg == null) {
            return false;
        }
        return oldMsg.getMsgStatus() != newMsg.getMsgStatus()
                || oldMsg.getMsgOppositeStatus() != newMsg.getMsgOppositeStatus()
                || (oldMsg.getMsgId() == 0 && newMsg.getMsgId() != 0);
    }
}
