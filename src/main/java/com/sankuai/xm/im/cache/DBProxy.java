/*
 * Owns the per-account SQLite database as a process-wide singleton. openAccountDb opens or creates
 * im_<uid>.db and its tables. Each read or write takes one snapshot of mDb and returns false, 0,
 * an empty list or nothing when it is null. Messages are stored as a JSON string plus the columns
 * used for lookup and ordering. A session row names its last message by uuid, and reading a
 * session loads that message again. State changes are pushed to registered listeners during open
 * and close.
 */
package com.sankuai.xm.im.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.DBState;
import com.sankuai.xm.base.db.DBStateChangeListener;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local database of the connected account (one SQLite file per uid): its messages, its sessions
 * and the message additions. Writes run on the caller's thread.
 */
public class DBProxy {
    private static final DBProxy sInstance = new DBProxy();

    /**
     * Each operation copies this into a local once, so its null check and its use see the same
     * reference even if close runs meanwhile.
     */
    private volatile Database mDb;
    private volatile long mUid;
    /**
     * The state starts as CLOSED and changes only through setState. checkReady needs READY in
     * addition to a non-null mDb.
     */
    private volatile DBState mState = DBState.CLOSED;
    /**
     * The list is copy-on-write so setState can iterate while listeners are added or removed;
     * registerStateChangeListener rejects duplicates.
     */
    private final CopyOnWriteArrayList<DBStateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private final MessageDBProxy mMessageDBProxy = new MessageDBProxy();

    public static DBProxy getInstance() {
        return sInstance;
    }

    /**
     * Opens the database of account uid (closing another account's); listeners hear READY.
     */
    public synchronized void openAccountDb(long uid) {
        // Reopening the same account while it is open does nothing, so listeners hear no state
        // change.
        if (mDb != null && mUid == uid && mDb.isOpen()) {
            return;
        }
        // Any previous database is closed first, so when one was open, listeners hear CLOSED
        // before OPENING.
        close();
        Context context = IMClient.getInstance().getContext();
        // With no context, or with uid 0, the database stays closed and OPENING is not announced.
        if (context == null || uid == 0) {
            return;
        }
        setState(DBState.OPENING);
        SQLiteDatabase db = null;
        try {
            // Each account gets its own file: uid 1001 gives im_1001.db in the app's database
            // directory.
            File file = context.getDatabasePath("im_" + uid + ".db");
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // IF NOT EXISTS lets these statements run on every open of an existing file without
            // error.
            db.execSQL("CREATE TABLE IF NOT EXISTS message (msg_uuid TEXT PRIMARY KEY, msg_id INTEGER, session_key TEXT,"
                    + " sts INTEGER, msg_type INTEGER, json TEXT)");
            // This index covers the session_key filter and the sts ordering used by getMessages.
            db.execSQL("CREATE INDEX IF NOT EXISTS message_session ON message (session_key, sts)");
            db.execSQL("CREATE TABLE IF NOT EXISTS session (session_key TEXT PRIMARY KEY, sid TEXT, msg_uuid TEXT,"
                    + " unread INTEGER, sts INTEGER, read_time INTEGER, extension TEXT)");
            mDb = new Database(db);
            com.sankuai.xm.base.tinyorm.TinyORM.getInstance().ensureTable(mDb,
                    new com.sankuai.xm.im.message.bean.MsgAddition$$TableProxy().create(null));
            // mUid is updated only after all tables exist, just before READY is announced.
            mUid = uid;
            setState(DBState.READY);
        } catch (Exception e) {
            IMLog.exception(e);
            // On failure, the raw handle is closed, mDb is cleared and ERROR is announced; mUid
            // keeps its earlier value.
            if (db != null) {
                db.close();
            }
            mDb = null;
            setState(DBState.ERROR);
        }
    }

    /**
     * CLOSED is announced only when a database was open, so a second close is silent.
     */
    public synchronized void close() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
            setState(DBState.CLOSED);
        }
    }

    public boolean checkReady() {
        return mDb != null && mState == DBState.READY;
    }

    /**
     * This guards against using another account's database, for instance right after the account
     * changes.
     */
    public boolean isAccountDbReady(long uid) {
        return checkReady() && uid == mUid;
    }

    /**
     * Returns null when no database is open.
     */
    public Database getWritableDatabase() {
        return mDb;
    }

    public void registerStateChangeListener(DBStateChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterStateChangeListener(DBStateChangeListener listener) {
        mListeners.remove(listener);
    }

    public void execute(Runnable runnable) {
        runSync(runnable);
    }

    /**
     * Runs the task on the database; callback (may be null) hears whether it ran.
     */
    public void execute(Runnable runnable, Callback<Void> callback) {
        // When the database is ready, the task runs on the calling thread; otherwise it reports
        // 10009 without running.
        if (!checkReady()) {
            if (callback != null) {
                callback.onFailure(10009, "db not ready");
            }
            return;
        }
        runnable.run();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * When the database is not ready, the task is skipped without any signal.
     */
    public void runSync(Runnable runnable) {
        if (checkReady()) {
            runnable.run();
        }
    }

    public MessageDBProxy getMessageDBProxy() {
        return mMessageDBProxy;
    }

    /**
     * Inserts the message or replaces the stored one of its uuid.
     */
    public boolean saveMessage(IMMessage msg) {
        Database db = mDb;
        if (db == null || msg == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("msg_uuid", msg.getMsgUuid());
        cv.put("msg_id", msg.getMsgId());
        // session_key links the row to its session for getMessages and deleteMessages.
        cv.put("session_key", SessionId.obtain(msg).getKey());
        cv.put("sts", msg.getSts());
        cv.put("msg_type", msg.getMsgType());
        cv.put("json", MessageUtils.toJson(msg));
        // replace overwrites any earlier row with the same msg_uuid primary key; a return of -1
        // means the write failed.
        return db.replace("message", cv) != -1;
    }

    public IMMessage getMessage(String msgUuid) {
        List<IMMessage> list = queryMessages("msg_uuid = ?", new String[]{msgUuid}, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public IMMessage getMessageById(long msgId) {
        // msg_id is not a key, so when ids repeat, the first row SQLite returns is the one used.
        List<IMMessage> list = queryMessages("msg_id = ?", new String[]{String.valueOf(msgId)}, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Messages of the session sent before sts (0: any time) and after startTime, newest first.
     */
    public List<IMMessage> getMessages(SessionId sid, long beforeSts, long startTime, int limit) {
        // startTime is always an exclusive lower bound, so 0 admits every positive sts, while a
        // beforeSts of 0 drops the upper bound. For example, beforeSts 500 and startTime 100 keep
        // 100 < sts < 500.
        String where = "session_key = ? AND sts > ?" + (beforeSts > 0 ? " AND sts < ?" : "");
        String[] args = beforeSts > 0
                ? new String[]{sid.getKey(), String.valueOf(startTime), String.valueOf(beforeSts)}
                : new String[]{sid.getKey(), String.valueOf(startTime)};
        return queryMessages(where, args, "sts DESC, msg_id DESC", limit);
    }

    public int deleteMessage(String msgUuid) {
        Database db = mDb;
        return db == null ? 0 : db.delete("message", "msg_uuid = ?", new String[]{msgUuid});
    }

    public int deleteMessages(SessionId sid) {
        Database db = mDb;
        return db == null ? 0 : db.delete("message", "session_key = ?", new String[]{sid.getKey()});
    }

    private List<IMMessage> queryMessages(String where, String[] args, String order, int limit) {
        List<IMMessage> list = new ArrayList<>();
        Database db = mDb;
        if (db == null) {
            return list;
        }
        // A limit of 0 or below reads every matching row.
        Cursor c = db.query("message", new String[]{"json"}, where, args, null, null, order,
                limit > 0 ? String.valueOf(limit) : null);
        try {
            while (c.moveToNext()) {
                // Rows for which fromJson returns null are left out of the result.
                IMMessage m = MessageUtils.fromJson(c.getString(0));
                if (m != null) {
                    list.add(m);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Stores the session of the message as its last message, adding delta to its unread count.
     */
    public SessionEntry updateSession(IMMessage msg, int unreadDelta) {
        SessionId sid = SessionId.obtain(msg);
        SessionEntry entry = getSession(sid);
        if (entry == null) {
            entry = new SessionEntry();
            entry.setSessionId(sid);
        }
        IMMessage last = entry.getIMMessage();
        // The last message only moves forward in sts, except that a message with the same uuid
        // always replaces it. For example, a stored last message at sts 200 is kept when a
        // different message arrives at sts 150.
        if (last == null || last.getSts() <= msg.getSts() || msg.getMsgUuid().equals(last.getMsgUuid())) {
            entry.setIMMessage(msg);
        }
        // The unread count never drops below 0: 2 with a delta of -5 gives 0.
        entry.setUnRead(Math.max(0, entry.getUnRead() + unreadDelta));
        saveSession(entry);
        return entry;
    }

    public void saveSession(SessionEntry entry) {
        Database db = mDb;
        // A session with no last message is not stored, and querySessions likewise drops such
        // rows.
        if (db == null || entry == null || entry.getIMMessage() == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("session_key", entry.getSessionId().getKey());
        cv.put("sid", entry.getSessionId().serialize());
        cv.put("msg_uuid", entry.getIMMessage().getMsgUuid());
        cv.put("unread", entry.getUnRead());
        cv.put("sts", entry.getIMMessage().getSts());
        cv.put("read_time", entry.getReadTime());
        cv.put("extension", entry.getExtension());
        db.replace("session", cv);
    }

    public SessionEntry getSession(SessionId sid) {
        List<SessionEntry> list = querySessions("session_key = ?", new String[]{sid.getKey()});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<SessionEntry> getAllSessions() {
        return querySessions(null, null);
    }

    public int deleteSession(SessionId sid) {
        Database db = mDb;
        return db == null ? 0 : db.delete("session", "session_key = ?", new String[]{sid.getKey()});
    }

    private List<SessionEntry> querySessions(String where, String[] args) {
        List<SessionEntry> list = new ArrayList<>();
        Database db = mDb;
        if (db == null) {
            return list;
        }
        Cursor c = db.query("session", new String[]{"sid", "msg_uuid", "unread", "read_time", "extension"}, where, args,
                null, null, "sts DESC");
        try {
            while (c.moveToNext()) {
                SessionEntry e = new SessionEntry();
                e.setSessionId(SessionId.parse(c.getString(0)));
                // Each row costs one more query to load its last message. Rows whose message is no
                // longer stored are left out.
                e.setIMMessage(getMessage(c.getString(1)));
                e.setUnRead(c.getInt(2));
                e.setReadTime(c.getLong(3));
                e.setExtension(c.getString(4));
                if (e.getIMMessage() != null) {
                    list.add(e);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Drops every message and session of the account.
     */
    public void cleanAll() {
        Database db = mDb;
        if (db != null) {
            // Only rows are deleted; the tables and the file stay, and the database remains open
            // for the same account.
            db.delete("message", null, null);
            db.delete("session", null, null);
            db.delete("addition", null, null);
        }
    }

    private void setState(DBState state) {
        // Listeners run on the thread that changes the state, which for open and close is inside
        // their synchronized block.
        mState = state;
        for (DBStateChangeListener l : mListeners) {
            l.onDBStateChange(state);
        }
    }

    /**
     * The message table.
     */
    public class MessageDBProxy {
        /**
         * Writes the message again (columns names the fields the caller changed; all are written).
         */
        public void updateMessage(IMMessage msg, String[] columns, Callback<IMMessage> callback) {
            // The callback hears 10019 whenever saveMessage returns false, whether because no
            // database is open, msg is null or the replace failed.
            boolean ok = saveMessage(msg);
            if (callback != null) {
                if (ok) {
                    callback.onSuccess(msg);
                } else {
                    callback.onFailure(10019, "db not ready");
                }
            }
        }
    }
}
