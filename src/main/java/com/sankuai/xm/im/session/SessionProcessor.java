/*
 * Manages the account's session list against the local database and the server. Most operations
 * change the database first and notify listeners at once, then send a request when connected and
 * report the server's answer through the callback; offline, the local change stays. mOpenSessions
 * records the open sessions: enterSession adds one and marks it read, while leaveSession and reset
 * remove them. sync pulls the server's sessions, deleteSessions applies deletions made elsewhere,
 * and cleanSessions and updateSessionExt change local entries in bulk.
 */
package com.sankuai.xm.im.session;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ResultCallback;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.MessageManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.session.listener.SessionExtEvent;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.server.IMServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The account's session list: kept in the local database, synced from the server, read and deleted
 * here and on the server.
 */
public class SessionProcessor {
    /**
     * The set compares by SessionId equality, so an id must match in all six fields, subId
     * included, for isInSession to find it. As a CopyOnWriteArraySet it can be read and changed
     * from several threads.
     */
    private final Set<SessionId> mOpenSessions = new CopyOnWriteArraySet<>();

    public void getSessionList(ResultCallback<List<SessionEntry>> callback) {
        // Fails with 10009 when the database is not ready instead of returning an empty list, so
        // callers can tell the two cases apart.
        if (!DBProxy.getInstance().checkReady()) {
            callback.onFailure(10009, "db not ready");
            return;
        }
        callback.onSuccess(DBProxy.getInstance().getAllSessions());
    }

    public boolean isInSession(SessionId sid) {
        return sid != null && mOpenSessions.contains(sid);
    }

    public void enterSession(SessionId sid) {
        if (sid == null) {
            return;
        }
        // Entering a session marks it read at once. readSessions runs with no callback here, so
        // its server result and its failures are not reported.
        mOpenSessions.add(sid);
        List<SessionId> list = new ArrayList<>();
        list.add(sid);
        readSessions(list, null);
    }

    public void leaveSession(SessionId sid) {
        if (sid != null) {
            mOpenSessions.remove(sid);
        }
    }

    /**
     * Clears the unread counts of the sessions and tells the server they are read (so the peers get
     * the receipt).
     */
    public void readSessions(List<SessionId> sids, final Callback<String> callback) {
        // A null or empty list fails with 10011 before anything is touched; without a callback the
        // method just returns.
        if (CollectionUtils.isEmpty(sids)) {
            if (callback != null) {
                callback.onFailure(10011, "no session");
            }
            return;
        }
        List<SessionEntry> changed = new ArrayList<>();
        JSONArray keys = new JSONArray();
        for (SessionId sid : sids) {
            // Every session's key goes into the request, including sessions with no local entry or
            // no unread messages, so the server hears of all of them.
            keys.put(HistoryController.serverKey(sid));
            SessionEntry entry = DBProxy.getInstance().getSession(sid);
            // Only entries with unread messages change, and their read time is taken from the
            // server time rather than the device clock. Sessions already at 0 unread keep their
            // old read time.
            if (entry != null && entry.getUnRead() > 0) {
                entry.setUnRead(0);
                entry.setReadTime(IMClient.getInstance().getServerTime());
                DBProxy.getInstance().saveSession(entry);
                changed.add(entry);
            }
        }
        // Listeners hear of the local change before the connection is checked. The unread counts
        // therefore clear even offline, where the callback then gets 10007.
        MessageManager.notifySessionChanged(changed.toArray(new SessionEntry[0]));
        if (!ConnectionManager.getInstance().isConnected()) {
            if (callback != null) {
                callback.onFailure(10007, "not connected");
            }
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("keys", keys);
        } catch (JSONException ignored) {
        }
        ConnectionManager.getInstance().request(IMServer.CMD_READ_SESSION, req, new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                // Without a callback the server's answer is dropped; the local state has already
                // changed either way.
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess("");
                } else {
                    callback.onFailure(code, "read failed");
                }
            }
        });
    }

    /**
     * Deletes the session here (with its messages when withMessages) and on the server.
     */
    public void deleteSession(final SessionId sid, boolean withMessages, final Callback<Void> callback) {
        // A null sid gives 10011 and an unready database gives 10009; in both cases nothing is
        // deleted.
        if (sid == null || !DBProxy.getInstance().checkReady()) {
            if (callback != null) {
                callback.onFailure(sid == null ? 10011 : 10009, "cannot delete");
            }
            return;
        }
        // The entry is read before it is deleted so listeners can still be told what went. A
        // session missing locally is still deleted on the server, but no listener is notified.
        final SessionEntry entry = DBProxy.getInstance().getSession(sid);
        DBProxy.getInstance().deleteSession(sid);
        if (withMessages) {
            DBProxy.getInstance().deleteMessages(sid);
        }
        if (entry != null) {
            notifyDeleted(entry);
        }
        // Offline, the local deletion counts as success, and this method does not tell the server.
        if (!ConnectionManager.getInstance().isConnected()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("key", HistoryController.serverKey(sid));
        } catch (JSONException ignored) {
        }
        ConnectionManager.getInstance().request(IMServer.CMD_DELETE_SESSION, req, new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(code, "delete failed");
                }
            }
        });
    }

    /**
     * Deletes the sessions the server deleted elsewhere: value {last msgId deleted (0: all), time}; a
     * session that got a newer message since stays.
     */
    public void deleteSessions(Map<SessionId, Long[]> sessions) {
        if (sessions == null) {
            return;
        }
        for (Map.Entry<SessionId, Long[]> e : sessions.entrySet()) {
            SessionEntry entry = DBProxy.getInstance().getSession(e.getKey());
            // A null or empty value array, or a null first element, counts as 0, and 0 deletes the
            // session whatever its last message is.
            long mid = e.getValue() == null || e.getValue().length == 0 || e.getValue()[0] == null ? 0 : e.getValue()[0];
            // A session whose last message is newer than the deleted msgId got a message after the
            // remote deletion, so it stays. Example: with a deleted id of 100, a local last msgId
            // of 120 keeps the session, while 90 removes it.
            if (entry != null && mid > 0 && entry.getIMMessage().getMsgId() > mid) {
                continue;
            }
            // Unlike deleteSession, this path always removes the messages too and sends nothing to
            // the server.
            DBProxy.getInstance().deleteSession(e.getKey());
            DBProxy.getInstance().deleteMessages(e.getKey());
            if (entry != null) {
                notifyDeleted(entry);
            }
        }
    }

    /**
     * Deletes the local sessions of the channels and categories whose last message is not newer than
     * cleanTs (0: all).
     */
    public void cleanSessions(short[] channels, int[] categories, boolean withMessages, long cleanTs, boolean notify,
            boolean server, Callback<Void> callback) {
        for (SessionEntry e : DBProxy.getInstance().getAllSessions()) {
            SessionId sid = e.getSessionId();
            // Each filter accepts everything when it is null or empty; for channels, an entry of
            // -1 also matches any channel.
            if (!contains(channels, sid.getChannel()) || !contains(categories, sid.getCategory())) {
                continue;
            }
            // With cleanTs 1000, a session whose last message has sts 1200 stays, and one with sts
            // 1000 or less is deleted. A cleanTs of 0 skips this test.
            if (cleanTs > 0 && e.getIMMessage().getSts() > cleanTs) {
                continue;
            }
            DBProxy.getInstance().deleteSession(sid);
            if (withMessages) {
                DBProxy.getInstance().deleteMessages(sid);
            }
            if (notify) {
                notifyDeleted(e);
            }
        }
        // The callback reports success once the loop ends, and no request goes to the server.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    private static boolean contains(short[] arr, short v) {
        if (arr == null || arr.length == 0) {
            return true;
        }
        for (short a : arr) {
            // -1 acts as a wildcard channel; the int version used for categories has no wildcard.
            if (a == v || a == -1) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(int[] arr, int v) {
        if (arr == null || arr.length == 0) {
            return true;
        }
        for (int a : arr) {
            if (a == v) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the extensions of sessions (key: the session, value: its extension) and tells the listeners
     * of SessionExtEvent.
     */
    public void updateSessionExt(Map<SessionId, JSONObject> exts) {
        if (exts == null || exts.isEmpty()) {
            return;
        }
        for (Map.Entry<SessionId, JSONObject> e : exts.entrySet()) {
            SessionEntry entry = DBProxy.getInstance().getSession(e.getKey());
            if (entry != null) {
                // String.valueOf turns a null JSONObject into the text "null" instead of failing.
                // Sessions not stored locally are skipped here, but the whole map, including them,
                // is still posted through SessionExtEvent.
                entry.setExtension(String.valueOf(e.getValue()));
                DBProxy.getInstance().saveSession(entry);
            }
        }
        SessionExtEvent.post(exts);
    }

    /**
     * Forgets the open sessions; with all, the local sessions too.
     */
    public void reset(boolean all) {
        // After clearing, isInSession returns false for every session until enterSession runs
        // again.
        mOpenSessions.clear();
    }

    /**
     * Takes the account's sessions from the server into the local database (the server's unread
     * counts win) and tells the session listeners.
     */
    public void sync(long ts, short channel) {
        // Offline, the sync is skipped with no callback and no log.
        if (!ConnectionManager.getInstance().isConnected()) {
            return;
        }
        ConnectionManager.getInstance().request(IMServer.CMD_SESSIONS, new JSONObject(), new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                if (code != 0) {
                    IMLog.warn("SessionProcessor::sync, code = %d", code);
                    return;
                }
                JSONArray arr = body.optJSONArray("sessions");
                List<SessionEntry> changed = new ArrayList<>();
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject s = arr.optJSONObject(i);
                    // Each server entry carries its last message as a nested JSON object; an entry
                    // whose message fails to parse is skipped.
                    IMMessage m = MessageUtils.fromJson(s.optJSONObject("msg").toString());
                    if (m == null) {
                        continue;
                    }
                    // localize must run before saving, so the stored message already has the local
                    // chat id, direction and status.
                    HistoryController.localize(m);
                    // A message already stored under its uuid is left as it is; only new messages
                    // are saved.
                    if (DBProxy.getInstance().getMessage(m.getMsgUuid()) == null) {
                        DBProxy.getInstance().saveMessage(m);
                    }
                    // The server's unread figure replaces the count that updateSession returned,
                    // so a server count of 3 overrides whatever was counted locally.
                    SessionEntry entry = DBProxy.getInstance().updateSession(m, 0);
                    entry.setUnRead(s.optInt("unread"));
                    DBProxy.getInstance().saveSession(entry);
                    changed.add(entry);
                }
                // One notification covers every entry taken from this response.
                MessageManager.notifySessionChanged(changed.toArray(new SessionEntry[0]));
            }
        });
    }

    private void notifyDeleted(SessionEntry entry) {
        final List<SessionEntry> list = new ArrayList<>();
        list.add(entry);
        // Listeners are looked up under the session's channel as a string, matching
        // SessionId.getFilterKey.
        ServiceManager.getService(ListenerService.class).getListeners(IMClient.OnSessionChangeListener.class)
                .forKey(String.valueOf(entry.getSessionId().getChannel()))
                .traverse(new CollectionUtils.Visitor<IMClient.OnSessionChangeListener>() {
                    @Override
                    public boolean visit(IMClient.OnSessionChangeListener l) {
                        // Each listener gets its own copy of the list, so a listener that changes
                        // its list does not affect the next one.
                        l.onSessionDeleted(new ArrayList<>(list));
                        return false;
                    }
                });
    }
}
