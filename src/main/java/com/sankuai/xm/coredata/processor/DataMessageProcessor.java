/*
 * A process-wide singleton that sends DataRecords to the IM server as JSON requests and turns
 * pushed packets of the receive command into DataRecords. prepare, which start and each send call,
 * adds it to ConnectionManager's listeners only once. Send results and received batches go out to
 * copy-on-write lists, so callers can register or remove entries from other threads while a
 * delivery is running. Payloads travel as single-line Base64 strings.
 */
package com.sankuai.xm.coredata.processor;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.coredata.bean.ChatRecord;
import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.data.DataMessageObserver;
import com.sankuai.xm.login.beans.AuthResult2;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.server.IMServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The data channel: sends records to the IM server and hands the records it pushes to the listeners.
 * Payloads travel base64-encoded in the packet's JSON.
 */
public class DataMessageProcessor implements ConnectionListener {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final DataMessageProcessor sInstance = new DataMessageProcessor();

    /**
     * Copy-on-write lists: each notification loop walks a snapshot, so adding or removing during
     * delivery never throws.
     */
    private final CopyOnWriteArrayList<IDataMessageListener> mListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ITTMessageListener> mTTListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DataMessageObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Incremented on every send, including sends rejected while offline, so the first id is 1 and
     * returned ids can skip numbers.
     */
    private final AtomicInteger mSendId = new AtomicInteger();
    /**
     * Checked and set only inside the synchronized prepare; volatile so that reads outside the
     * lock see the update.
     */
    private volatile boolean mPrepared;
    private volatile boolean mStarted;

    /**
     * Hears data-channel records and the results of sent ones (with the id send returned).
     */
    public interface IDataMessageListener {
        /**
         * isCache tells whether the records come from a cache; this class always passes false.
         */
        void onReceiveMessage(List<DataRecord> records, boolean isCache);

        /**
         * code is the server's result, 0 on success, or 10007 when send found no connection.
         */
        void onSendMessageRes(int code, DataRecord record);
    }

    /**
     * Hears transparent records of public accounts.
     */
    public interface ITTMessageListener {
        void onReceiveMessage(List<ChatRecord> records);

        void onSendMessageRes(int code, ChatRecord record);
    }

    public static DataMessageProcessor getInstance() {
        return sInstance;
    }

    public synchronized void prepare() {
        if (!mPrepared) {
            mPrepared = true;
            ConnectionManager.getInstance().addListener(this);
        }
    }

    public void start() {
        prepare();
        // Set after prepare, so when isStarted returns true the processor is already registered
        // with ConnectionManager.
        mStarted = true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void registerObserver(DataMessageObserver observer) {
        // Null and already-registered observers are ignored, so each one hears a batch at most
        // once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void addListener(IDataMessageListener l) {
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeListener(IDataMessageListener l) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(l);
    }

    public void addTTListener(ITTMessageListener l) {
        if (l != null && !mTTListeners.contains(l)) {
            mTTListeners.add(l);
        }
    }

    public void removeTTListener(ITTMessageListener l) {
        mTTListeners.remove(l);
    }

    /**
     * Sends the record (to toUid, or to the server's handler of its type when 0). Returns the id the
     * send result is told with, or -1 when not connected.
     */
    public int send(final DataRecord record) {
        // Registers the processor with ConnectionManager even when start was never called.
        prepare();
        final int id = mSendId.incrementAndGet();
        if (!ConnectionManager.getInstance().isConnected()) {
            // When offline, listeners hear code 10007 synchronously, before send returns -1.
            notifySendResult(10007, record);
            return -1;
        }
        JSONObject req = new JSONObject();
        try {
            JSONObject rec = new JSONObject();
            rec.put("type", record.getType());
            rec.put("channel", record.getChannel());
            rec.put("toUid", record.getToUid());
            // A null uuid goes out as an empty string, and a null payload also encodes to an empty
            // string.
            rec.put("msgUuid", record.getMsgUuid() == null ? "" : record.getMsgUuid());
            rec.put("message", encode(record.getMessage()));
            req.put("record", rec);
        } catch (JSONException ignored) {
        }
        ConnectionManager.getInstance().request(IMServer.CMD_DATA_SEND, req, new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                // Only code 0 copies msgId from the response into the record; any other code
                // reaches listeners with the record unchanged.
                if (code == 0) {
                    record.setMsgId(body.optLong("msgId"));
                    record.setCts(body.optLong("msgId") / 1000);
                }
                notifySendResult(code, record);
            }
        });
        return id;
    }

    private void notifySendResult(int code, DataRecord record) {
        for (IDataMessageListener l : mListeners) {
            l.onSendMessageRes(code, record);
        }
    }

    @Override
    public void onData(int cmd, byte[] data) {
        // Only the receive command is handled; any other command is ignored.
        if (cmd != IMServer.CMD_DATA_RECV) {
            return;
        }
        List<DataRecord> records = new ArrayList<>();
        try {
            // The packet is UTF-8 JSON with a records array; when the array is missing the list
            // stays empty and that empty batch is still delivered.
            JSONArray arr = new JSONObject(new String(data, StandardCharsets.UTF_8)).optJSONArray("records");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                DataRecord r = new DataRecord();
                r.setType(o.optInt("type"));
                // The cast narrows the value to a short, so a channel of 70000 is stored as 4464.
                r.setChannel((short) o.optInt("channel"));
                r.setMsgId(o.optLong("msgId"));
                r.setMsgUuid(o.optString("msgUuid"));
                // The record's cts is read from the sts key.
                r.setCts(o.optLong("sts"));
                r.setFromUid(o.optLong("fromUid"));
                r.setToUid(o.optLong("toUid"));
                // A missing or empty payload becomes a zero-length array, never null.
                r.setMessage(decode(o.optString("message")));
                records.add(r);
            }
        } catch (JSONException e) {
            // Malformed JSON, or an entry that is not an object, drops the whole batch and nobody
            // is notified.
            return;
        }
        // Observers share the one list; each listener then gets its own copy, so a listener that
        // changes its list does not affect the others.
        for (DataMessageObserver o : mObservers) {
            o.onReceive(records);
        }
        for (IDataMessageListener l : mListeners) {
            l.onReceiveMessage(new ArrayList<>(records), false);
        }
    }

    private static String encode(byte[] b) {
        // NO_WRAP keeps the Base64 on one line, the same flag decode uses.
        return b == null ? "" : android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
    }

    private static byte[] decode(String s) {
        return s == null || s.isEmpty() ? new byte[0] : android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }

    /**
     * The other connection callbacks do nothing; this processor reacts only to onData.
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
