/*
 * Converts between SDK objects and the JSON shapes the JS side exchanges with the bridge.
 * Single-object converters return null for null input, and list converters return an empty array
 * for null input. Nested converters reuse sessionIdToJson and messageToJson, so each session id
 * and message has one JSON form. Message ids inside arrays are written as decimal strings.
 */
package com.sankuai.xm.im.bridge.business.proto.im;

import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.notice.bean.NoticeMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.utils.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The JSON forms of the SDK's objects that the JS side of the bridge reads and writes.
 */
public class ProtoConverter {

    /**
     * loginStatus of the JS side: 0 connecting, 1 connected, 2 disconnected, 3 auth failed, 4 kicked off,
     * 5 logged off, 6 no network.
     */
    public static int toLoginStatus(ConnectionState state) {
        // A null state reports 2 (disconnected), the same as any state not listed below.
        if (state == null) {
            return 2;
        }
        switch (state) {
            case CONNECTING:
            case AUTHENTICATING:
                return 0;
            case CONNECTED:
                return 1;
            case AUTH_FAILURE:
                return 3;
            case KICKOFF:
                return 4;
            case LOGOFF:
                return 5;
            case NONE_NET:
                return 6;
            default:
                return 2;
        }
    }

    /**
     * The JS side's error code of an SDK error: 0 stays 0, others pass unchanged.
     */
    public static int toErrorCode(int code) {
        return code;
    }

    public static JSONObject sessionIdToJson(SessionId sid) {
        if (sid == null) {
            return null;
        }
        try {
            // This relies on serialize producing a JSON object string. If the string does not
            // parse, the session id is sent as null instead of failing the caller.
            return new JSONObject(sid.serialize());
        } catch (JSONException e) {
            return null;
        }
    }

    public static SessionId sessionIdFromJson(JSONObject json) {
        // The reverse of sessionIdToJson: the JSON is turned back into a string for
        // SessionId.parse.
        return json == null ? null : SessionId.parse(json.toString());
    }

    public static JSONObject messageToJson(IMMessage msg) {
        return msg == null ? null : MessageUtils.toJSONObject(msg);
    }

    public static IMMessage messageFromJson(JSONObject json) {
        return json == null ? null : MessageUtils.fromJson(json.toString());
    }

    public static JSONArray messagesToJson(List<IMMessage> msgs) {
        JSONArray arr = new JSONArray();
        if (msgs != null) {
            for (IMMessage m : msgs) {
                // Null entries are skipped, so the array can be shorter than the list.
                if (m != null) {
                    arr.put(messageToJson(m));
                }
            }
        }
        return arr;
    }

    public static JSONObject sessionToJson(SessionEntry s) throws JSONException {
        JSONObject o = new JSONObject();
        // s must be non-null. With org.json, putting a null value removes the key, so a session
        // with no session id or no message leaves that key out.
        o.put("sessionId", sessionIdToJson(s.getSessionId()));
        o.put("unread", s.getUnRead());
        o.put("message", messageToJson(s.getIMMessage()));
        // A null extension is sent as an empty string, so the extension key is always present.
        o.put("extension", s.getExtension() == null ? "" : s.getExtension());
        return o;
    }

    public static JSONArray sessionsToJson(List<SessionEntry> sessions) throws JSONException {
        JSONArray arr = new JSONArray();
        if (sessions != null) {
            for (SessionEntry s : sessions) {
                // Unlike messagesToJson, this does not skip null entries; sessionToJson
                // dereferences each entry.
                arr.put(sessionToJson(s));
            }
        }
        return arr;
    }

    public static JSONArray idsToJson(List<Long> ids) {
        JSONArray arr = new JSONArray();
        if (ids != null) {
            for (Long id : ids) {
                // Each id becomes a decimal string, so 42 becomes "42", and a null element becomes
                // "null" through String.valueOf.
                arr.put(String.valueOf(id));
            }
        }
        return arr;
    }

    public static JSONArray additionsToJson(List<MsgAddition> additions) throws JSONException {
        JSONArray arr = new JSONArray();
        if (additions != null) {
            for (MsgAddition a : additions) {
                JSONObject o = new JSONObject();
                // msgId is written as a string, matching idsToJson.
                o.put("msgId", String.valueOf(a.getMsgId()));
                o.put("msgUuid", a.getMsgUuid());
                o.put("type", a.getType());
                o.put("data", a.getAdditionData());
                o.put("sts", a.getSts());
                arr.put(o);
            }
        }
        return arr;
    }

    public static JSONArray noticesToJson(List<NoticeMessage> notices) {
        JSONArray arr = new JSONArray();
        if (notices != null) {
            for (NoticeMessage n : notices) {
                // Notices use the same JSON form as messages, passing through messageToJson.
                arr.put(messageToJson(n));
            }
        }
        return arr;
    }

    public static JSONArray sessionExtsToJson(Map<SessionId, JSONObject> exts) throws JSONException {
        JSONArray arr = new JSONArray();
        if (exts != null) {
            for (Map.Entry<SessionId, JSONObject> e : exts.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("sessionId", sessionIdToJson(e.getKey()));
                // The extension object is nested as an object, whereas sessionToJson sends a
                // session's extension as a string.
                o.put("extension", e.getValue());
                arr.put(o);
            }
        }
        return arr;
    }

    public static JSONArray groupOppositesToJson(List<GroupOppositeController.GroupOppositeInfo> infos) throws JSONException {
        JSONArray arr = new JSONArray();
        if (infos != null) {
            for (GroupOppositeController.GroupOppositeInfo i : infos) {
                JSONObject o = new JSONObject();
                // msgId is written as a string here too; the counts stay numbers.
                o.put("msgId", String.valueOf(i.getMsgId()));
                o.put("resCode", i.getResCode());
                o.put("readCount", i.getReadCount());
                o.put("unreadCount", i.getUnreadCount());
                arr.put(o);
            }
        }
        return arr;
    }
}
