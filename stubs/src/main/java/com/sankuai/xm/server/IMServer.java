package com.sankuai.xm.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM server (the SDK's long connection, in process). It takes the packets the SDK's
 * connection layer sends (a command and a JSON body) and answers them from what it was sent: it
 * authenticates a uid with its token, stores and routes chat messages between the participants of a
 * conversation, keeps each account's sessions with unread counts and read times, pushes read receipts,
 * serves history pages, carries data-channel records and keeps uploaded files, which it serves over HTTP on
 * 127.0.0.1. A uid connects with a token the sign-in service issued it and has not revoked. A test or a run
 * may deliver a message into it as a public account (an agent) with {@link #deliverAsAgent}.
 */
public class IMServer {
    public static final short CMD_AUTH = 1;
    public static final short CMD_LOGOFF = 2;
    public static final short CMD_KICKOFF = 3;
    public static final short CMD_SEND_MSG = 10;
    public static final short CMD_RECV_MSG = 11;
    public static final short CMD_SESSIONS = 20;
    public static final short CMD_READ_SESSION = 21;
    public static final short CMD_DELETE_SESSION = 22;
    public static final short CMD_HISTORY = 30;
    public static final short CMD_OPPOSITE = 31;
    public static final short CMD_ADDITION = 32;
    public static final short CMD_CANCEL = 33;
    public static final short CMD_DATA_SEND = 40;
    public static final short CMD_DATA_RECV = 41;
    public static final short CMD_UPLOAD = 50;

    public static final int CODE_OK = 0;
    public static final int CODE_AUTH_FAILED = 401;
    public static final int CODE_NOT_AUTHED = 403;
    public static final int CODE_BAD_REQUEST = 400;

    private static final IMServer sInstance = new IMServer();

    /** A connection of a client: the server pushes packets to it. */
    public interface Connection {
        void onPacket(short cmd, byte[] body);
    }

    private final Map<Long, Set<String>> mTokens = new HashMap<>();
    private final Map<Connection, Long> mAuthed = new HashMap<>();
    private final Map<String, List<JSONObject>> mConversations = new HashMap<>();
    /** uid -> conversation key -> session state of that account. */
    private final Map<Long, Map<String, JSONObject>> mSessions = new HashMap<>();
    private final List<JSONObject> mDataRecords = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private HttpServer mFileServer;
    private long mLastMsgId;
    private long mLastTs;

    public static IMServer getInstance() {
        return sInstance;
    }

    /** Registers a token the sign-in service issued for uid; a connect of uid must carry one of them. */
    public synchronized void setToken(long uid, String token) {
        Set<String> tokens = mTokens.get(uid);
        if (tokens == null) {
            tokens = new HashSet<>();
            mTokens.put(uid, tokens);
        }
        tokens.add(token);
    }

    /** The sign-in service revoked the token of uid (logout, refresh): it connects no more. */
    public synchronized void revokeToken(long uid, String token) {
        Set<String> tokens = mTokens.get(uid);
        if (tokens != null) {
            tokens.remove(token);
        }
    }

    /** Forgets every account, message and session. */
    public synchronized void reset() {
        mTokens.clear();
        mAuthed.clear();
        mConversations.clear();
        mSessions.clear();
        mDataRecords.clear();
        mFiles.clear();
    }

    public List<JSONObject> getDataRecords() {
        return new ArrayList<>(mDataRecords);
    }

    /** All messages the server stored for the conversation of uid with the public account pubId. */
    public synchronized List<JSONObject> getPubConversation(long pubId, long uid) {
        List<JSONObject> list = mConversations.get("pub_" + pubId + "_" + uid);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** Closes the connection of conn without a logoff packet (the network went away). */
    public synchronized void disconnect(Connection conn) {
        mAuthed.remove(conn);
    }

    /**
     * Handles one packet of a client. Answers go back on the connection with the same command and the
     * request's seq.
     */
    public void receive(Connection conn, short cmd, byte[] body) {
        JSONObject req;
        try {
            req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(conn, cmd, 0, new JSONObject(), CODE_BAD_REQUEST);
            return;
        }
        long seq = req.optLong("seq");
        List<Runnable> pushes = new ArrayList<>();
        JSONObject res = new JSONObject();
        int code;
        try {
            synchronized (this) {
                if (cmd == CMD_AUTH) {
                    code = auth(conn, req, res);
                } else {
                    Long uid = mAuthed.get(conn);
                    if (uid == null) {
                        code = CODE_NOT_AUTHED;
                    } else {
                        code = handle(uid, conn, cmd, req, res, pushes);
                    }
                }
            }
        } catch (JSONException e) {
            code = CODE_BAD_REQUEST;
        }
        reply(conn, cmd, seq, res, code);
        for (Runnable r : pushes) {
            r.run();
        }
    }

    private int auth(Connection conn, JSONObject req, JSONObject res) throws JSONException {
        long uid = req.optLong("uid");
        String token = req.optString("token", "");
        Set<String> known = mTokens.get(uid);
        if (uid <= 0 || known == null || !known.contains(token)) {
            return CODE_AUTH_FAILED;
        }
        mAuthed.put(conn, uid);
        res.put("uid", uid);
        res.put("xmToken", Integer.toHexString((uid + ":" + token).hashCode()));
        res.put("ts", now());
        return CODE_OK;
    }

    private int handle(long uid, Connection conn, short cmd, JSONObject req, JSONObject res, List<Runnable> pushes)
            throws JSONException {
        switch (cmd) {
            case CMD_LOGOFF:
                mAuthed.remove(conn);
                return CODE_OK;
            case CMD_SEND_MSG: {
                JSONObject msg = req.getJSONObject("msg");
                if (msg.optLong("fromUid") != uid) {
                    return CODE_BAD_REQUEST;
                }
                JSONObject stored = store(msg, pushes, conn);
                res.put("msgId", stored.getLong("msgId"));
                res.put("sts", stored.getLong("sts"));
                res.put("msgUuid", stored.optString("msgUuid"));
                return CODE_OK;
            }
            case CMD_SESSIONS: {
                JSONArray arr = new JSONArray();
                Map<String, JSONObject> sessions = sessionsOf(uid);
                for (JSONObject s : sessions.values()) {
                    if (!s.optBoolean("deleted")) {
                        arr.put(s);
                    }
                }
                res.put("sessions", arr);
                return CODE_OK;
            }
            case CMD_READ_SESSION: {
                JSONArray keys = req.getJSONArray("keys");
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    JSONObject s = sessionsOf(uid).get(key);
                    if (s == null) {
                        continue;
                    }
                    s.put("unread", 0);
                    long readTs = now();
                    s.put("readTs", readTs);
                    // the peer learns that uid has read its messages (read receipt)
                    JSONObject last = s.optJSONObject("msg");
                    if (last != null) {
                        final long peer = last.optLong("fromUid") == uid ? last.optLong("toUid") : last.optLong("fromUid");
                        final JSONObject receipt = new JSONObject();
                        receipt.put("key", key);
                        receipt.put("reader", uid);
                        receipt.put("readTs", readTs);
                        receipt.put("msg", last);
                        pushTo(peer, CMD_OPPOSITE, receipt, null, pushes);
                        pushTo(uid, CMD_OPPOSITE, receipt, conn, pushes);
                    }
                }
                return CODE_OK;
            }
            case CMD_DELETE_SESSION: {
                JSONObject s = sessionsOf(uid).get(req.getString("key"));
                if (s != null) {
                    s.put("deleted", true);
                    s.put("unread", 0);
                    s.put("deleteTs", now());
                }
                return CODE_OK;
            }
            case CMD_HISTORY: {
                String key = req.getString("key");
                long beforeId = req.optLong("msgId");
                int limit = Math.max(1, req.optInt("limit", 20));
                JSONObject s = sessionsOf(uid).get(key);
                long deleteTs = s == null ? 0 : s.optLong("deleteTs");
                List<JSONObject> all = mConversations.get(key);
                JSONArray page = new JSONArray();
                int older = 0;
                if (all != null) {
                    for (int i = all.size() - 1; i >= 0; i--) {
                        JSONObject m = all.get(i);
                        if ((beforeId > 0 && m.getLong("msgId") >= beforeId) || m.getLong("sts") <= deleteTs) {
                            continue;
                        }
                        if (page.length() < limit) {
                            page.put(m);
                        } else {
                            older++;
                        }
                    }
                }
                res.put("msgs", page);
                res.put("hasMore", older > 0);
                return CODE_OK;
            }
            case CMD_UPLOAD: {
                byte[] data = Base64.getDecoder().decode(req.getString("data"));
                String key = UUID.randomUUID().toString().replace("-", "") + "_" + req.optString("name", "file");
                mFiles.put(key, data);
                res.put("url", fileServer() + "/files/" + key);
                res.put("size", data.length);
                return CODE_OK;
            }
            case CMD_DATA_SEND: {
                JSONObject rec = req.getJSONObject("record");
                rec.put("fromUid", uid);
                rec.put("msgId", nextMsgId());
                rec.put("sts", mLastTs);
                mDataRecords.add(rec);
                res.put("msgId", rec.getLong("msgId"));
                long to = rec.optLong("toUid");
                if (to > 0) {
                    JSONObject push = new JSONObject();
                    push.put("records", new JSONArray().put(rec));
                    pushTo(to, CMD_DATA_RECV, push, null, pushes);
                }
                return CODE_OK;
            }
            default:
                return CODE_BAD_REQUEST;
        }
    }

    /**
     * Delivers a message of the public account pubId (an agent) to uid, as the agent's side would send it.
     * content holds the fields of the message's kind (text for msgType 1, url fields for 4, ...).
     */
    public JSONObject deliverAsAgent(long pubId, long uid, short channel, int msgType, JSONObject content) {
        List<Runnable> pushes = new ArrayList<>();
        JSONObject stored;
        try {
            synchronized (this) {
                JSONObject msg = content == null ? new JSONObject() : new JSONObject(content.toString());
                msg.put("msgType", msgType);
                msg.put("category", 3);
                msg.put("chatId", pubId);
                msg.put("fromUid", pubId);
                msg.put("toUid", uid);
                msg.put("channel", channel);
                msg.put("msgUuid", "srv-" + Long.toHexString(nextMsgId()));
                stored = store(msg, pushes, null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Runnable r : pushes) {
            r.run();
        }
        return stored;
    }

    /**
     * The public account pubId reads its conversation with uid: uid's connections get the receipt.
     */
    public void readAsAgent(long pubId, long uid) {
        List<Runnable> pushes = new ArrayList<>();
        try {
            synchronized (this) {
                String key = "pub_" + pubId + "_" + uid;
                List<JSONObject> conv = mConversations.get(key);
                if (conv == null || conv.isEmpty()) {
                    return;
                }
                JSONObject receipt = new JSONObject();
                receipt.put("key", key);
                receipt.put("reader", pubId);
                receipt.put("readTs", now());
                receipt.put("msg", viewOf(conv.get(conv.size() - 1), uid));
                pushTo(uid, CMD_OPPOSITE, receipt, null, pushes);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Runnable r : pushes) {
            r.run();
        }
    }

    /**
     * The public account pubId adds data to its message msgId (for one, the next chunks of a streamed
     * answer): uid's connections get the addition.
     */
    public void deliverAdditionAsAgent(long pubId, long uid, long msgId, int type, String data) {
        List<Runnable> pushes = new ArrayList<>();
        try {
            synchronized (this) {
                JSONObject a = new JSONObject();
                a.put("msgId", msgId);
                a.put("type", type);
                a.put("additionData", data);
                a.put("sts", now());
                for (JSONObject m : getConv("pub_" + pubId + "_" + uid)) {
                    if (m.optLong("msgId") == msgId) {
                        a.put("msgUuid", m.optString("msgUuid"));
                        a.put("channel", m.optInt("channel"));
                    }
                }
                pushTo(uid, CMD_ADDITION, new JSONObject().put("additions", new JSONArray().put(a)), null, pushes);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Runnable r : pushes) {
            r.run();
        }
    }

    /**
     * The public account pubId takes back its conversation with uid after the message msgId (a backtrace):
     * the later messages leave the store and uid's connections are told their ids. Null when the conversation
     * holds no message msgId.
     */
    public List<Long> cancelAsAgent(long pubId, long uid, long msgId) {
        List<Runnable> pushes = new ArrayList<>();
        List<Long> cancelled = new ArrayList<>();
        try {
            synchronized (this) {
                String key = "pub_" + pubId + "_" + uid;
                List<JSONObject> conv = getConv(key);
                int at = -1;
                for (int i = 0; i < conv.size(); i++) {
                    if (conv.get(i).optLong("msgId") == msgId) {
                        at = i;
                    }
                }
                if (at < 0) {
                    return null;
                }
                JSONArray ids = new JSONArray();
                while (conv.size() > at + 1) {
                    long id = conv.remove(at + 1).optLong("msgId");
                    cancelled.add(id);
                    ids.put(id);
                }
                JSONObject s = sessionsOf(uid).get(key);
                if (s != null) {
                    s.put("msg", viewOf(conv.get(at), uid));
                }
                pushTo(uid, CMD_CANCEL, new JSONObject().put("key", key).put("msgIds", ids), null, pushes);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Runnable r : pushes) {
            r.run();
        }
        return cancelled;
    }

    /** The files' HTTP server (started with the first upload): GET /files/KEY answers the file's bytes. */
    private String fileServer() {
        if (mFileServer == null) {
            try {
                mFileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            mFileServer.createContext("/files/", exchange -> {
                byte[] data = mFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
                exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (data != null) {
                        out.write(data);
                    }
                }
            });
            mFileServer.start();
        }
        return "http://127.0.0.1:" + mFileServer.getAddress().getPort();
    }

    private List<JSONObject> getConv(String key) {
        List<JSONObject> conv = mConversations.get(key);
        return conv == null ? new ArrayList<JSONObject>() : conv;
    }

    /** Delivers a data-channel record from the public account pubId to uid. */
    public void deliverDataAsAgent(long pubId, long uid, JSONObject record) {
        List<Runnable> pushes = new ArrayList<>();
        try {
            synchronized (this) {
                JSONObject rec = new JSONObject(record.toString());
                rec.put("fromUid", pubId);
                rec.put("toUid", uid);
                rec.put("msgId", nextMsgId());
                rec.put("sts", mLastTs);
                mDataRecords.add(rec);
                pushTo(uid, CMD_DATA_RECV, new JSONObject().put("records", new JSONArray().put(rec)), null, pushes);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Runnable r : pushes) {
            r.run();
        }
    }

    /** Stores a message, updates both sides' sessions and queues its delivery to the other side. */
    private JSONObject store(JSONObject msg, List<Runnable> pushes, Connection from) throws JSONException {
        long id = nextMsgId();
        msg.put("msgId", id);
        msg.put("sts", mLastTs);
        int category = msg.optInt("category");
        long fromUid = msg.optLong("fromUid");
        long toUid = msg.optLong("toUid");
        long chatId = msg.optLong("chatId");
        String key;
        List<Long> users = new ArrayList<>();
        if (category == 3) {
            // public account chat: the user is whichever side is not the account
            long user = fromUid == chatId ? toUid : fromUid;
            key = "pub_" + chatId + "_" + user;
            users.add(user);
        } else {
            long a = Math.min(fromUid, toUid);
            long b = Math.max(fromUid, toUid);
            key = "peer_" + a + "_" + b;
            users.add(fromUid);
            if (toUid != fromUid) {
                users.add(toUid);
            }
        }
        msg.put("convKey", key);
        List<JSONObject> conv = mConversations.get(key);
        if (conv == null) {
            conv = new ArrayList<>();
            mConversations.put(key, conv);
        }
        conv.add(msg);
        for (long user : users) {
            if (user <= 0) {
                continue;
            }
            JSONObject s = sessionsOf(user).get(key);
            if (s == null) {
                s = new JSONObject();
                s.put("key", key);
                sessionsOf(user).put(key, s);
            }
            s.put("deleted", false);
            s.put("msg", viewOf(msg, user));
            if (user != fromUid) {
                s.put("unread", s.optInt("unread") + 1);
            }
            JSONObject push = new JSONObject();
            push.put("msgs", new JSONArray().put(viewOf(msg, user)));
            pushTo(user, CMD_RECV_MSG, push, user == fromUid ? from : null, pushes);
        }
        return msg;
    }

    /** The message as the account user sees it: chatId is the other side of the conversation. */
    private JSONObject viewOf(JSONObject msg, long user) throws JSONException {
        JSONObject v = new JSONObject(msg.toString());
        if (v.optInt("category") != 3) {
            v.put("chatId", v.optLong("fromUid") == user ? v.optLong("toUid") : v.optLong("fromUid"));
        }
        return v;
    }

    /** Queues a push to every authenticated connection of uid but skip. */
    private void pushTo(long uid, final short cmd, JSONObject body, Connection skip, List<Runnable> pushes) {
        final byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<Connection, Long> e : new LinkedHashMap<>(mAuthed).entrySet()) {
            if (e.getValue() == uid && e.getKey() != skip) {
                final Connection c = e.getKey();
                pushes.add(new Runnable() {
                    @Override
                    public void run() {
                        c.onPacket(cmd, data);
                    }
                });
            }
        }
    }

    private Map<String, JSONObject> sessionsOf(long uid) {
        Map<String, JSONObject> m = mSessions.get(uid);
        if (m == null) {
            m = new LinkedHashMap<>();
            mSessions.put(uid, m);
        }
        return m;
    }

    private void reply(Connection conn, short cmd, long seq, JSONObject res, int code) {
        try {
            res.put("seq", seq);
            res.put("code", code);
        } catch (JSONException ignored) {
        }
        conn.onPacket(cmd, res.toString().getBytes(StandardCharsets.UTF_8));
    }

    private long now() {
        return Math.max(System.currentTimeMillis(), mLastTs);
    }

    /** Message ids grow with time: the send time in ms times 1000 plus a counter. */
    private long nextMsgId() {
        long ts = Math.max(System.currentTimeMillis(), mLastTs);
        long id = ts * 1000;
        if (id <= mLastMsgId) {
            id = mLastMsgId + 1;
        }
        mLastMsgId = id;
        mLastTs = id / 1000;
        return id;
    }
}
