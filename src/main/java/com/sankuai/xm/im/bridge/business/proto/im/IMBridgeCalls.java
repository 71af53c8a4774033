/*
 * Implements each dxsdk bridge call as a static method that takes the JS parameter object and a
 * bridge ResultCallback. Most calls parse their input through ProtoConverter and check it,
 * reporting a local error code through fail before touching the SDK. Otherwise they call IMClient,
 * DBProxy or the shared VoiceMessageManager and answer through ok with a JSON object. Most calls
 * answer as soon as the SDK call returns, while getMessages, getSessionList and readSession answer
 * from an SDK callback. Calls that need to follow later events also receive a listener, which they
 * hand to the SDK.
 */
package com.sankuai.xm.im.bridge.business.proto.im;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.service.VoiceService;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ResultCallback;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.voice.VoiceMessageManager;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.utils.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls of the "dxsdk" JS API, answered from the IM SDK. Parameters and results are the JSON forms
 * of {@link ProtoConverter}; errors are the SDK's codes.
 */
public class IMBridgeCalls {
    /**
     * One VoiceMessageManager is shared by the record and playback calls. voice() creates it on
     * first use, and because voice() is synchronized, concurrent first calls cannot create two.
     */
    private static VoiceMessageManager sVoice;

    private static synchronized VoiceMessageManager voice() {
        if (sVoice == null) {
            sVoice = new VoiceMessageManager();
        }
        return sVoice;
    }

    /**
     * Every success answer passes through here. A null payload becomes an empty JSON object, so JS
     * always receives an object; a null callback drops the answer.
     */
    private static void ok(ResultCallback cb, JSONObject data) {
        if (cb != null) {
            cb.onResult(data == null ? new JSONObject() : data);
        }
    }

    /**
     * Every failure is logged before it is reported, even when cb is null.
     */
    private static void fail(ResultCallback cb, int code, String message) {
        BridgeLog.warn("IMBridgeCalls fail, code = %d, %s", code, message);
        if (cb != null) {
            cb.onError(code, message);
        }
    }

    /**
     * Returns null when param is null or has no sessionId object; otherwise it returns whatever
     * sessionIdFromJson gives.
     */
    private static SessionId sessionOf(JSONObject param) {
        return param == null ? null : ProtoConverter.sessionIdFromJson(param.optJSONObject("sessionId"));
    }

    /**
     * Entries that are not JSON objects, or that convert to null, are skipped. The result is never
     * null, so callers test isEmpty.
     */
    private static List<SessionId> sessionsOf(JSONObject param) {
        List<SessionId> list = new ArrayList<>();
        JSONArray arr = param == null ? null : param.optJSONArray("sessionIds");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            SessionId sid = ProtoConverter.sessionIdFromJson(arr.optJSONObject(i));
            if (sid != null) {
                list.add(sid);
            }
        }
        return list;
    }

    public static void addDownload(JSONObject param, ResultCallback cb) {
        // optString returns an empty string for a missing key, so the check below catches a
        // missing url or path as well as an empty one.
        String url = param == null ? "" : param.optString("url");
        String path = param == null ? "" : param.optString("path");
        if (url.isEmpty() || path.isEmpty()) {
            fail(cb, 10009, "url or path is empty");
            return;
        }
        // ok is sent right after download returns, without waiting for any result of the download.
        IMClient.getInstance().download(url, path, 0, false);
        ok(cb, null);
    }

    public static void deleteSession(JSONObject param, final ResultCallback cb, final IMClient.OnSessionChangeListener listener) {
        final List<SessionId> sids = sessionsOf(param);
        if (sids.isEmpty()) {
            fail(cb, 10011, "no session");
            return;
        }
        final List<SessionEntry> deleted = new ArrayList<>();
        for (SessionId sid : sids) {
            // The entry is read before deletion so the listener can be told which sessions
            // existed. An id with no stored session is still deleted but is not reported.
            SessionEntry entry = DBProxy.getInstance().getSession(sid);
            if (entry != null) {
                deleted.add(entry);
            }
            IMClient.getInstance().deleteSession(sid, true, null);
        }
        // The listener hears once for the whole batch, and not at all when none of the ids had a
        // stored session.
        if (listener != null && !deleted.isEmpty()) {
            listener.onSessionDeleted(deleted);
        }
        ok(cb, null);
    }

    public static void enterSession(JSONObject param, ResultCallback cb) {
        SessionId sid = sessionOf(param);
        if (sid == null) {
            fail(cb, 10011, "no session");
            return;
        }
        IMClient.getInstance().enterSession(sid);
        ok(cb, null);
    }

    public static void leaveSession(JSONObject param, ResultCallback cb) {
        SessionId sid = sessionOf(param);
        if (sid == null) {
            fail(cb, 10011, "no session");
            return;
        }
        IMClient.getInstance().leaveSession(sid);
        ok(cb, null);
    }

    public static void getMessageByUUID(JSONObject param, ResultCallback cb) {
        // The message is looked up only in the local database; when it is not found there, the
        // answer is 10008.
        IMMessage msg = DBProxy.getInstance().getMessage(param == null ? null : param.optString("msgUuid"));
        if (msg == null) {
            fail(cb, 10008, "no local message");
            return;
        }
        try {
            ok(cb, new JSONObject().put("message", ProtoConverter.messageToJson(msg)));
        } catch (JSONException e) {
            fail(cb, -1, e.getMessage());
        }
    }

    /**
     * Local messages of the session sent after start and before end (0: no bound), newest first.
     */
    public static void getMessages(JSONObject param, final ResultCallback cb) {
        SessionId sid = sessionOf(param);
        if (sid == null) {
            fail(cb, 10011, "no session");
            return;
        }
        // param is non-null here because sessionOf found a session. A missing or non-positive
        // limit falls back to 20, so a limit of -5 gives 20.
        final int limit = param.optInt("limit", 20) <= 0 ? 20 : param.optInt("limit", 20);
        // One row more than limit is requested so that the extra row shows whether another page
        // exists, without a second query.
        IMClient.getInstance().queryLocalMessages(sid, param.optLong("end"), param.optLong("start"), limit + 1,
                new IMClient.ResultCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> result) {
                        // With limit 20 and 21 results, more is true and the first 20 are sent.
                        // With 20 results or fewer, all are sent and hasMore is false.
                        boolean more = result.size() > limit;
                        List<IMMessage> page = more ? result.subList(0, limit) : result;
                        try {
                            ok(cb, new JSONObject().put("messages", ProtoConverter.messagesToJson(page)).put("hasMore", more));
                        } catch (JSONException e) {
                            fail(cb, -1, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        fail(cb, code, message);
                    }
                });
    }

    public static void getMyDXUid(JSONObject param, ResultCallback cb) {
        try {
            ok(cb, new JSONObject().put("uid", IMClient.getInstance().getUid()));
        } catch (JSONException e) {
            fail(cb, -1, e.getMessage());
        }
    }

    public static void getSessionList(JSONObject param, final ResultCallback cb) {
        // A limit of 0 or below, including a missing one, means the list is not capped.
        final int limit = param == null ? 0 : param.optInt("limit");
        IMClient.getInstance().getSessionList(new IMClient.ResultCallback<List<SessionEntry>>() {
            @Override
            public void onSuccess(List<SessionEntry> result) {
                // subList returns a view of result, so limit 10 over 30 sessions sends the first
                // 10 in the order the SDK returned them.
                List<SessionEntry> list = limit > 0 && result.size() > limit ? result.subList(0, limit) : result;
                try {
                    ok(cb, new JSONObject().put("sessions", ProtoConverter.sessionsToJson(list)));
                } catch (JSONException e) {
                    fail(cb, -1, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                fail(cb, code, message);
            }
        });
    }

    /**
     * The unread count of the sessions of the categories (all when none is given).
     */
    public static void getSessionListUnreadCount(JSONObject param, ResultCallback cb) {
        JSONArray cats = param == null ? null : param.optJSONArray("categories");
        int count = 0;
        for (SessionEntry s : DBProxy.getInstance().getAllSessions()) {
            // A missing or empty categories array makes match start true, so the inner loop is
            // skipped and every session counts. Because the loop test checks match first, cats is
            // never read while it is null.
            boolean match = cats == null || cats.length() == 0;
            for (int i = 0; !match && i < cats.length(); i++) {
                match = cats.optInt(i) == s.getSessionId().getCategory();
            }
            if (match) {
                // The total comes from the unread counts in the local session table, not from the
                // server.
                count += s.getUnRead();
            }
        }
        try {
            ok(cb, new JSONObject().put("unreadCount", count));
        } catch (JSONException e) {
            fail(cb, -1, e.getMessage());
        }
    }

    /**
     * What the account knows of a user or public account: its id, kind and the name its latest message
     * carried.
     */
    public static void getVcard(JSONObject param, ResultCallback cb) {
        long uid = param == null ? 0 : param.optLong("uid");
        // optLong gives 0 for a missing key, so a missing uid and an explicit 0 are both rejected.
        if (uid == 0) {
            fail(cb, 10009, "uid is 0");
            return;
        }
        String name = "";
        // The name comes from the first stored session whose chat id is the uid and whose last
        // message was sent by that uid; if none matches, the name stays empty. Sessions are
        // visited newest first, as getAllSessions returns them.
        for (SessionEntry s : DBProxy.getInstance().getAllSessions()) {
            IMMessage m = s.getIMMessage();
            if (s.getSessionId().getChatId() == uid && m != null && m.getFromUid() == uid && m.getFromName() != null) {
                name = m.getFromName();
                break;
            }
        }
        try {
            // param is non-null here because uid was non-zero. type is echoed back as given, or 0
            // when it is absent.
            ok(cb, new JSONObject().put("vcard", new JSONObject().put("uid", uid).put("type", param.optInt("type")).put("name", name)));
        } catch (JSONException e) {
            fail(cb, -1, e.getMessage());
        }
    }

    public static void isDXSDKLogin(JSONObject param, ResultCallback cb) {
        try {
            ok(cb, new JSONObject().put("isLogin", com.sankuai.xm.login.LoginManager.getInstance().isLoggedIn()));
        } catch (JSONException e) {
            fail(cb, -1, e.getMessage());
        }
    }

    public static void loginPassport(JSONObject param, ResultCallback cb) {
        long uid = param == null ? 0 : param.optLong("uid");
        String token = param == null ? "" : param.optString("token");
        if (uid == 0 || token.isEmpty()) {
            fail(cb, 10009, "uid or token is empty");
            return;
        }
        // Success is judged from the login state read immediately after connect returns.
        IMClient.getInstance().connect(String.valueOf(uid), token);
        if (com.sankuai.xm.login.LoginManager.getInstance().isLoggedIn()) {
            ok(cb, null);
        } else {
            fail(cb, 10007, "login failed");
        }
    }

    /**
     * Events the JS side sends to the SDK: "syncData" fetches the account's sessions again.
     */
    public static void openDXSDKEvent(JSONObject param, ResultCallback cb) {
        String action = param == null ? "" : param.optString("action");
        // syncData is the only known action; any other action, including a missing one, fails with
        // 10010.
        if ("syncData".equals(action)) {
            IMClient.getInstance().syncData(0, (short) -1);
            try {
                ok(cb, new JSONObject().put("data", new JSONObject()));
            } catch (JSONException e) {
                fail(cb, -1, e.getMessage());
            }
            return;
        }
        fail(cb, 10010, "unknown event " + action);
    }

    public static void playVoice(JSONObject param, ResultCallback cb, IAudioPlayListener listener) {
        String path = param == null ? "" : param.optString("path");
        // The path must name a file that exists locally; otherwise playback is not started and the
        // answer is 10003.
        if (path.isEmpty() || !new java.io.File(path).exists()) {
            fail(cb, 10003, "voice file not found");
            return;
        }
        // param is non-null here because path was non-empty.
        voice().playVoiceMail(param.optString("msgUuid"), path, listener);
        ok(cb, null);
    }

    public static void readSession(JSONObject param, final ResultCallback cb) {
        List<SessionId> sids = sessionsOf(param);
        // An empty or missing list is still passed to the SDK, and the SDK callback decides the
        // answer.
        IMClient.getInstance().readSessions(sids, new com.sankuai.xm.im.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                ok(cb, null);
            }

            @Override
            public void onFailure(int code, String message) {
                fail(cb, code, message);
            }
        });
    }

    public static void resendMessage(JSONObject param, ResultCallback cb, IMClient.SendMessageCallback listener) {
        IMMessage msg = ProtoConverter.messageFromJson(param == null ? null : param.optJSONObject("message"));
        if (msg == null) {
            fail(cb, 10009, "message is empty");
            return;
        }
        // A stored copy with the same uuid is preferred over the fields JS sent; the parsed
        // message is used only when no copy is stored.
        IMMessage stored = DBProxy.getInstance().getMessage(msg.getMsgUuid());
        int code = IMClient.getInstance().sendMessage(stored != null ? stored : msg, true, listener);
        // A non-zero code from sendMessage is forwarded as the error code.
        if (code == 0) {
            ok(cb, null);
        } else {
            fail(cb, code, "resend failed");
        }
    }

    /**
     * Sends the message (its JSON form, without envelope) to the session; extension, when given, is the
     * message's extension.
     */
    public static void sendMessage(JSONObject param, ResultCallback cb, IMClient.SendMessageCallback listener) {
        SessionId sid = sessionOf(param);
        IMMessage msg = ProtoConverter.messageFromJson(param == null ? null : param.optJSONObject("message"));
        if (sid == null || msg == null) {
            fail(cb, 10009, "session or message is empty");
            return;
        }
        // These session fields overwrite whatever addressing fields the JSON message carried.
        msg.setChatId(sid.getChatId());
        msg.setPeerUid(sid.getPeerUid());
        msg.setCategory(sid.getCategory());
        msg.setPeerAppId(sid.getPeerAppId());
        msg.setChannel(sid.getChannel());
        // The extension is stored as its JSON string; when it is absent, the message keeps its own
        // extension.
        JSONObject ext = param.optJSONObject("extension");
        if (ext != null) {
            msg.setExtension(ext.toString());
        }
        // Success here only means sendMessage returned 0.
        int code = IMClient.getInstance().sendMessage(msg, false, listener);
        if (code != 0) {
            fail(cb, code, "send failed");
            return;
        }
        try {
            // The message is sent back with the changes made above, so JS sees the session fields
            // filled in.
            ok(cb, new JSONObject().put("message", ProtoConverter.messageToJson(msg)));
        } catch (JSONException e) {
            fail(cb, -1, e.getMessage());
        }
    }

    public static void startRecord(JSONObject param, ResultCallback cb, IRecordListener listener) {
        // A non-zero start code becomes the error code.
        int code = voice().startRecord(listener);
        if (code == 0) {
            ok(cb, null);
        } else {
            fail(cb, code, "record failed");
        }
    }

    public static void stopRecord(JSONObject param, ResultCallback cb, IRecordListener listener) {
        // Recording is stopped unconditionally and the answer is always success.
        voice().stopRecording();
        ok(cb, null);
    }

    public static void stopVoice(JSONObject param, ResultCallback cb) {
        voice().stopPlayback();
        ok(cb, null);
    }
}
