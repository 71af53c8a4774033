/*
 * Sends the account's messages and takes in what the server pushes. On the send side, sendMessage
 * checks the message and fills its envelope, then runs the callback's prepareMessage and
 * beforeSend hooks. doSend then stores the message as sending, uploads a media file that has no
 * link, and sends it, and onSendResult stores the final state and tells the callback. On the
 * receive side, onData parses each JSON push and routes it by command to onReceiveMessages,
 * onReceipt, the addition service or onCancel. Session changes go out through
 * notifySessionChanged, grouped by channel. init must run to register the manager as a connection
 * listener.
 */
package com.sankuai.xm.im.message;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ResultCallback;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import java.util.UUID;
import com.sankuai.xm.im.message.data.DataMsgController;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.message.syncread.SyncReadProcessor;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.login.beans.AuthResult2;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.server.IMServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends messages (ready, stored, sent to the server, state told to the callback) and takes the
 * messages and receipts the server pushes into the local database and to the listeners.
 */
public class MessageManager implements ConnectionListener {
    /**
     * Counted in Java chars (UTF-16 units); prepare rejects longer text with 10002.
     */
    public static final int MAX_TEXT_LENGTH = 5000;

    /**
     * Bound to the main looper; queryLocalMessages posts its results through it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final HistoryController mHistoryController = new HistoryController();
    private final DataMsgController mDataMsgController = new DataMsgController(this);
    private final SyncReadProcessor mSyncReadProcessor = new SyncReadProcessor();
    private final OppositeController mOppositeController = new OppositeController();
    private final PubOppositeController mPubOppositeController = new PubOppositeController();
    /**
     * Keyed by message uuid. A second add with the same uuid replaces the first. In this class,
     * only getPendingSend reads the map.
     */
    private final java.util.Map<String, PendingSend> mPendingSends = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Set by init; a later call returns early, so the listener and the controllers are not
     * registered again.
     */
    private volatile boolean mInited;

    /**
     * A message whose send result has not come back yet, with its callback.
     */
    public static class PendingSend {
        private final IMMessage mMessage;
        private final IMClient.SendMessageCallback mCallback;

        PendingSend(IMMessage message, IMClient.SendMessageCallback callback) {
            mMessage = message;
            mCallback = callback;
        }

        public IMMessage getMessage() {
            return mMessage;
        }

        public IMClient.SendMessageCallback getCallback() {
            return mCallback;
        }
    }

    public void addPendingSend(IMMessage msg, IMClient.SendMessageCallback callback) {
        // The message needs its uuid first (prepareEnvelope assigns one); ConcurrentHashMap
        // rejects a null key with a NullPointerException.
        mPendingSends.put(msg.getMsgUuid(), new PendingSend(msg, callback));
    }

    /**
     * Takes the pending send of the uuid (it is then no longer pending).
     */
    public PendingSend getPendingSend(String msgUuid) {
        // Removing makes this a one-time take: a second call for the same uuid returns null. A
        // null uuid returns null instead of reaching the map.
        return msgUuid == null ? null : mPendingSends.remove(msgUuid);
    }

    public void init() {
        if (mInited) {
            return;
        }
        mInited = true;
        ConnectionManager.getInstance().addListener(this);
        mOppositeController.register();
        mPubOppositeController.register();
    }

    public HistoryController getHistoryController() {
        return mHistoryController;
    }

    public DataMsgController getDataMsgController() {
        return mDataMsgController;
    }

    public SyncReadProcessor getSyncReadHandler() {
        return mSyncReadProcessor;
    }

    public OppositeController getOppositeController() {
        return mOppositeController;
    }

    public PubOppositeController getPubOppositeController() {
        return mPubOppositeController;
    }

    /**
     * 0, or the error the message cannot be sent with (10001 empty text, 10002 text too long, 10003 no
     * local file, 10007 not logged in, 10011 no valid session, 10024 bad strings).
     */
    public int prepare(IMMessage msg) {
        // Whitespace-only text counts as empty: "  " trims to "" and gives 10001.
        if (msg instanceof TextMessage) {
            String text = ((TextMessage) msg).getText();
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                return 10001;
            }
            if (text.length() > MAX_TEXT_LENGTH) {
                return 10002;
            }
        }
        // Only media with no link yet needs a local file; media that already has a URL skips the
        // path check.
        if (msg instanceof MediaMessage && TextUtils.isEmpty(((MediaMessage) msg).getUrl())) {
            String path = ((MediaMessage) msg).getPath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                return 10003;
            }
        }
        // The content checks run first, so a text or file error returns before any envelope field
        // is filled.
        return prepareEnvelope(msg);
    }

    /**
     * Fills what the sender does not set: uuid, apps, sender, times and the sending state.
     */
    private int prepareEnvelope(IMMessage msg) {
        // A uuid the caller already set is kept, so a message sent again keeps its identity.
        if (TextUtils.isEmpty(msg.getMsgUuid())) {
            msg.setMsgUuid(UUID.randomUUID().toString());
        }
        if (msg.getFromAppId() == 0) {
            msg.setFromAppId(IMClient.getInstance().getAppId());
        }
        // chatId and toUid fill each other: toUid 42 with chatId 0 gives chatId 42. If both are 0,
        // both stay 0.
        if (msg.getChatId() == 0L) {
            msg.setChatId(msg.getToUid());
        }
        if (msg.getToUid() == 0L) {
            msg.setToUid(msg.getChatId());
        }
        // Reset so the only server id a sent message gets is the one from onSendResult. onReceipt
        // skips messages whose id is still 0.
        msg.setMsgId(0L);
        // The login check comes after the uuid and ids are filled, so a message that fails here
        // still carries them.
        if (IMClient.getInstance().getUid() == 0L) {
            return 10007;
        }
        msg.setFromUid(IMClient.getInstance().getUid());
        if (!SessionId.obtain(msg).isValid()) {
            return 10011;
        }
        // sts starts equal to cts and is replaced by the server's value on success. Status 3 is
        // the value doSend reports through onStatusChanged before sending. onReceipt treats
        // direction 1 as a message the account sent.
        msg.setCts(IMClient.getInstance().getServerTime());
        msg.setSts(msg.getCts());
        msg.setMsgStatus(3);
        msg.setDirection(1);
        return 0;
    }

    /**
     * Returns 0 once sending has started, not when it has finished; the outcome reaches the
     * callback. A null message returns 10010 with no callback call. Prepare and database errors
     * set status 4 and are both returned and passed to onFailure.
     */
    public int sendMessage(final IMMessage msg, boolean isResend, final IMClient.SendMessageCallback callback) {
        if (msg == null) {
            return 10010;
        }
        int code = prepare(msg);
        if (code != 0) {
            msg.setMsgStatus(4);
            IMLog.warn("MessageManager::sendMessage, prepare failed, code = %d", code);
            if (callback != null) {
                callback.onFailure(msg, code);
            }
            return code;
        }
        // This runs after prepare, so a message that fails here already has its envelope.
        if (!DBProxy.getInstance().checkReady()) {
            msg.setMsgStatus(4);
            if (callback != null) {
                callback.onFailure(msg, 10009);
            }
            return 10009;
        }
        // The final step: continues to doSend with the message the hooks handed back, or the
        // original when they pass null. Any failure marks the original message 4.
        Callback<IMMessage> go = new Callback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage ready) {
                doSend(ready == null ? msg : ready, callback);
            }

            @Override
            public void onFailure(int c, String message) {
                msg.setMsgStatus(4);
                if (callback != null) {
                    callback.onFailure(msg, c);
                }
            }
        };
        // With a callback, prepareMessage runs and then beforeSend, and each must answer its
        // Callback, or the message is never stored or sent. Without a callback, doSend runs at
        // once on the caller's thread.
        if (callback != null) {
            final Callback<IMMessage> send = go;
            callback.prepareMessage(msg, new Callback<IMMessage>() {
                @Override
                public void onSuccess(IMMessage ready) {
                    callback.beforeSend(ready == null ? msg : ready, send);
                }

                @Override
                public void onFailure(int c, String message) {
                    // A prepareMessage failure goes through send, so the original message is
                    // marked 4 before onFailure.
                    send.onFailure(c, message);
                }
            });
        } else {
            go.onSuccess(msg);
        }
        return 0;
    }

    private void doSend(final IMMessage msg, final IMClient.SendMessageCallback callback) {
        // The message is stored and its session updated before the network check. So even offline
        // it is in the database, and onSendResult then marks it failed.
        DBProxy.getInstance().saveMessage(msg);
        notifySessionChanged(DBProxy.getInstance().updateSession(msg, 0));
        if (callback != null) {
            callback.onStatusChanged(msg, 3);
        }
        // Offline gives 10007, the same code prepare uses for a missing login.
        if (!ConnectionManager.getInstance().isConnected()) {
            onSendResult(msg, 10007, null, callback);
            return;
        }
        // The same test as in prepare: media without a link is uploaded first, and anything else
        // goes straight to the server.
        if (msg instanceof MediaMessage && TextUtils.isEmpty(((MediaMessage) msg).getUrl())) {
            upload((MediaMessage) msg, callback);
        } else {
            sendToServer(msg, callback);
        }
    }

    private void sendToServer(final IMMessage msg, final IMClient.SendMessageCallback callback) {
        // A JSONException is dropped, so the request then goes out without its "msg" key.
        JSONObject req = new JSONObject();
        try {
            req.put("msg", MessageUtils.toJSONObject(msg));
        } catch (JSONException ignored) {
        }
        ConnectionManager.getInstance().request(IMServer.CMD_SEND_MSG, req, new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                onSendResult(msg, code, body, callback);
            }
        });
    }

    /**
     * Uploads the file of a media message to the server's file store; the message then goes out with the
     * link that comes back (an image also with its size).
     */
    private void upload(final MediaMessage media, final IMClient.SendMessageCallback callback) {
        // The whole file is read into memory and Base64-encoded without line breaks (NO_WRAP). A
        // read error fails with 10003, the same code as a missing file in prepare.
        JSONObject req = new JSONObject();
        try {
            File file = new File(media.getPath());
            req.put("name", file.getName());
            req.put("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
        } catch (IOException | JSONException e) {
            onSendResult(media, 10003, null, callback);
            return;
        }
        ConnectionManager.getInstance().request(IMServer.CMD_UPLOAD, req, (code, body) -> {
            // A failed upload passes its code on unchanged and null as the body, so onSendResult
            // takes its failure branch.
            if (code != 0) {
                onSendResult(media, code, null, callback);
                return;
            }
            media.setUrl(body.optString("url"));
            media.setSize(body.optLong("size"));
            // An image uses the one returned link as its origin, normal and thumbnail URL.
            // inJustDecodeBounds reads only the size from the local file, and the clamp turns the
            // -1 BitmapFactory reports on failure into 0.
            if (media instanceof ImageMessage) {
                ImageMessage image = (ImageMessage) media;
                image.setOriginUrl(image.getUrl());
                image.setNormalUrl(image.getUrl());
                image.setThumbnailUrl(image.getUrl());
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(media.getPath(), bounds);
                image.setWidth(Math.max(0, bounds.outWidth));
                image.setHeight(Math.max(0, bounds.outHeight));
            }
            // Goes to sendToServer, not doSend, so the message is not stored again before this
            // second request; onSendResult stores it.
            sendToServer(media, callback);
        });
    }

    /**
     * Success sets status 5 with the server's msgId and sts; failure sets status 4 and the error
     * code. Either way the message is stored and its session updated with no unread increment. The
     * callback then gets onStatusChanged followed by onSuccess or onFailure.
     */
    private void onSendResult(IMMessage msg, int code, JSONObject body, IMClient.SendMessageCallback callback) {
        if (code == 0) {
            msg.setMsgId(body.optLong("msgId"));
            msg.setSts(body.optLong("sts"));
            msg.setMsgStatus(5);
        } else {
            msg.setMsgStatus(4);
            msg.setErrorCode(code);
        }
        DBProxy.getInstance().saveMessage(msg);
        notifySessionChanged(DBProxy.getInstance().updateSession(msg, 0));
        if (callback == null) {
            return;
        }
        callback.onStatusChanged(msg, msg.getMsgStatus());
        if (code == 0) {
            callback.onSuccess(msg);
        } else {
            callback.onFailure(msg, code);
        }
    }

    /**
     * The query runs on the caller's thread. A database that is not ready fails at once, in the
     * same call, but results always arrive later through MAIN_HANDLER.
     */
    public void queryLocalMessages(SessionId sessionId, long beforeSts, long startTime, int limit,
            ResultCallback<List<IMMessage>> callback) {
        if (!DBProxy.getInstance().checkReady()) {
            callback.onFailure(10009, "db not ready");
            return;
        }
        List<IMMessage> messages = DBProxy.getInstance().getMessages(sessionId, beforeSts, startTime, limit);
        // answered on the main thread after the caller's turn, as the SDK's queries are: a page asks for its history
        // before it has set up the views the answer goes to
        MAIN_HANDLER.post(() -> callback.onSuccess(messages));
    }

    public void getMessages(SessionId sessionId, long lastMsgId, long startTime, int limit,
            ResultCallback<List<IMMessage>> callback) {
        // Without a positive lastMsgId the before value stays 0. Otherwise it is the anchor
        // message's sts, or a stamp derived from the id when the message is not stored locally.
        long before = 0;
        if (lastMsgId > 0) {
            IMMessage anchor = DBProxy.getInstance().getMessageById(lastMsgId);
            before = anchor != null ? anchor.getSts() : MessageUtils.msgIdToStamp(lastMsgId);
        }
        queryLocalMessages(sessionId, before, startTime, limit, callback);
    }

    /**
     * Messages the server pushed: stored as received, counted unread unless their session is open or
     * they are the account's own, then told to the listeners of their channel.
     */
    public void onReceiveMessages(List<IMMessage> msgs, boolean offline) {
        // A null or empty list does nothing.
        if (CollectionUtils.isEmpty(msgs)) {
            return;
        }
        long uid = IMClient.getInstance().getUid();
        List<SessionEntry> changed = new ArrayList<>();
        List<SessionId> toRead = new ArrayList<>();
        for (IMMessage m : msgs) {
            HistoryController.localize(m);
            // Looked up before saving, so a uuid seen before is not counted unread again.
            IMMessage old = DBProxy.getInstance().getMessage(m.getMsgUuid());
            boolean incoming = m.getFromUid() != uid;
            SessionId sid = SessionId.obtain(m);
            boolean open = IMClient.getInstance().getSessionProcessor().isInSession(sid);
            // An incoming message in the open session is stored with status 9, and its session is
            // queued for a read report.
            if (incoming && open) {
                m.setMsgStatus(9);
                toRead.add(sid);
            }
            DBProxy.getInstance().saveMessage(m);
            // Unread grows by 1 only for a new incoming message in a session that is not open. A
            // repeated push of the same uuid, or the account's own message from another device,
            // adds 0.
            changed.add(DBProxy.getInstance().updateSession(m, incoming && old == null && !open ? 1 : 0));
        }
        // Listeners hear about the messages only after all of them are stored; session changes
        // follow, and the read report comes last.
        dispatchReceived(msgs, offline);
        notifySessionChanged(changed.toArray(new SessionEntry[0]));
        if (!toRead.isEmpty()) {
            IMClient.getInstance().getSessionProcessor().readSessions(toRead, null);
        }
    }

    private void dispatchReceived(List<IMMessage> msgs, final boolean offline) {
        // LinkedHashMap keeps the channels in the order they first appear in the pushed list.
        java.util.Map<Short, List<IMMessage>> byChannel = new java.util.LinkedHashMap<>();
        for (IMMessage m : msgs) {
            List<IMMessage> l = byChannel.get(m.getChannel());
            if (l == null) {
                l = new ArrayList<>();
                byChannel.put(m.getChannel(), l);
            }
            l.add(m);
        }
        for (java.util.Map.Entry<Short, List<IMMessage>> e : byChannel.entrySet()) {
            // Each listener gets its own ArrayList copy, so a change one listener makes to its
            // list does not reach the others.
            final List<IMMessage> list = Collections.unmodifiableList(e.getValue());
            ServiceManager.getService(ListenerService.class).getListeners(IMClient.ReceiveMessageListener.class)
                    .forKey(String.valueOf(e.getKey())).traverse(new CollectionUtils.Visitor<IMClient.ReceiveMessageListener>() {
                        @Override
                        public boolean visit(IMClient.ReceiveMessageListener l) {
                            l.onReceived(new ArrayList<>(list), offline);
                            return false;
                        }
                    });
        }
    }

    public static void notifySessionChanged(SessionEntry... entries) {
        final List<SessionEntry> list = new ArrayList<>();
        // Null entries are dropped; when nothing is left, no listener is called.
        for (SessionEntry e : entries) {
            if (e != null) {
                list.add(e);
            }
        }
        if (list.isEmpty()) {
            return;
        }
        // Keyed by the channel as a string, the same key form dispatchReceived uses for message
        // listeners.
        java.util.Map<String, List<SessionEntry>> byChannel = new java.util.LinkedHashMap<>();
        for (SessionEntry e : list) {
            String key = String.valueOf(e.getSessionId().getChannel());
            List<SessionEntry> l = byChannel.get(key);
            if (l == null) {
                l = new ArrayList<>();
                byChannel.put(key, l);
            }
            l.add(e);
        }
        for (java.util.Map.Entry<String, List<SessionEntry>> c : byChannel.entrySet()) {
            final List<SessionEntry> part = c.getValue();
            ServiceManager.getService(ListenerService.class).getListeners(IMClient.OnSessionChangeListener.class)
                    .forKey(c.getKey())
                    .traverse(new CollectionUtils.Visitor<IMClient.OnSessionChangeListener>() {
                        @Override
                        public boolean visit(IMClient.OnSessionChangeListener l) {
                            l.onSessionChanged(new ArrayList<>(part));
                            return false;
                        }
                    });
        }
    }

    @Override
    public void onData(int cmd, byte[] data) {
        JSONObject body;
        try {
            // The payload is read as UTF-8 JSON. Invalid JSON is dropped silently, and commands
            // not listed below are ignored.
            body = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return;
        }
        if (cmd == IMServer.CMD_RECV_MSG) {
            JSONArray arr = body.optJSONArray("msgs");
            List<IMMessage> list = new ArrayList<>();
            // A missing "msgs" array gives an empty list, which onReceiveMessages ignores. Entries
            // that fromJson cannot read are skipped.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                IMMessage m = MessageUtils.fromJson(arr.optJSONObject(i).toString());
                if (m != null) {
                    list.add(m);
                }
            }
            // Pushes reach the listeners with offline set to false.
            onReceiveMessages(list, false);
        } else if (cmd == IMServer.CMD_OPPOSITE) {
            onReceipt(body);
        } else if (cmd == IMServer.CMD_ADDITION) {
            JSONArray arr = body.optJSONArray("additions");
            List<com.sankuai.xm.im.message.bean.MsgAddition> list = new ArrayList<>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                list.add(new com.google.gson.Gson().fromJson(arr.optJSONObject(i).toString(),
                        com.sankuai.xm.im.message.bean.MsgAddition.class));
            }
            ServiceManager.getService(com.sankuai.xm.im.message.api.MsgAdditionService.class).onAdditions(1, list);
        } else if (cmd == IMServer.CMD_CANCEL) {
            // A missing "msgIds" key passes null, and onCancel's loop then runs zero times.
            onCancel(body.optJSONArray("msgIds"));
        }
    }

    /**
     * Messages the server took back (the agent's side went back to an earlier message): they leave the local
     * database, and their session's last message is the newest one left.
     */
    private void onCancel(JSONArray msgIds) {
        // Ids not stored locally are skipped. Only the session of the first id found is looked up,
        // updated and reported.
        SessionEntry entry = null;
        for (int i = 0; msgIds != null && i < msgIds.length(); i++) {
            IMMessage m = DBProxy.getInstance().getMessageById(msgIds.optLong(i));
            if (m == null) {
                continue;
            }
            if (entry == null) {
                entry = DBProxy.getInstance().getSession(SessionId.obtain(m));
            }
            DBProxy.getInstance().deleteMessage(m.getMsgUuid());
        }
        // Asks for one message with before and start both 0, the values getMessages uses when it
        // has no anchor. If the session has no message left, the entry is neither changed nor
        // reported.
        List<IMMessage> newest = entry == null ? null : DBProxy.getInstance().getMessages(entry.getSessionId(), 0, 0, 1);
        if (!CollectionUtils.isEmpty(newest)) {
            entry.setIMMessage(newest.get(0));
            DBProxy.getInstance().saveSession(entry);
            notifySessionChanged(entry);
        }
    }

    /**
     * A read receipt: the reader read the conversation up to readTs. The peer's receipt marks the
     * account's sent messages read; the account's own (another device) clears the unread count.
     */
    private void onReceipt(JSONObject body) {
        // A missing "msg" is parsed from "{}"; when fromJson returns null, the receipt is ignored.
        IMMessage last = MessageUtils.fromJson(body.optJSONObject("msg") == null ? "{}" : body.optJSONObject("msg").toString());
        if (last == null) {
            return;
        }
        HistoryController.localize(last);
        SessionId sid = SessionId.obtain(last);
        long readTs = body.optLong("readTs");
        // The account's own receipt goes to the sync-read processor and nothing else.
        if (body.optLong("reader") == IMClient.getInstance().getUid()) {
            mSyncReadProcessor.onRead(sid, readTs);
            return;
        }
        List<Long> read = new ArrayList<>();
        // readTs + 1 is the before value, so the bound sits one past the read time. Only the
        // account's sent messages (direction 1) that are not yet marked and have a server id
        // change; one still unsent keeps the msgId 0 that prepareEnvelope set.
        for (IMMessage m : DBProxy.getInstance().getMessages(sid, readTs + 1, 0, 0)) {
            if (m.getDirection() == 1 && m.getMsgOppositeStatus() == 0 && m.getMsgId() != 0) {
                m.setMsgOppositeStatus(1);
                DBProxy.getInstance().saveMessage(m);
                read.add(m.getMsgId());
            }
        }
        // Public-service sessions are reported with the last message's sts and readTs. Other
        // sessions get an empty list and the ids just marked read.
        if (MessageUtils.isPubService(sid.getCategory())) {
            mPubOppositeController.notifyChanged(sid, last.getSts(), readTs);
        } else {
            mOppositeController.notifyChanged(sid, new ArrayList<Long>(), read);
        }
    }

    /**
     * The remaining connection events are left empty, so this manager ignores them.
     */
    @Override
    public void onAuth(AuthResult2 result) {
    }

    @Override
    public void onKickedOut(long uid, int client) {
    }

    @Override
    public void onLogoff(boolean networkUp) {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onTimeout(int cmd) {
    }
}
