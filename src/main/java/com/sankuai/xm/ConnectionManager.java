/*
 * Holds one connection state for the IM link and exchanges JSON packets with IMServer through
 * sendPacket and onPacket. request stamps each body with a fresh seq and parks its callback in
 * mPending; onPacket routes a body having both seq and code to that callback, turns a kickoff
 * command into the KICKOFF state, and hands anything else to every listener. setState is the only
 * place mState changes and tells listeners. connect authenticates and records the server clock
 * offset that getServerTime applies.
 */
package com.sankuai.xm;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.init.BaseComponent;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.login.beans.AuthResult2;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.server.IMServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The long connection to the IM server. Packets are a command and a JSON body; an answer carries the
 * seq of its request. Pushed packets and state changes go to the connection listeners.
 */
public class ConnectionManager extends BaseComponent implements IMServer.Connection {
    private static final ConnectionManager sInstance = new ConnectionManager();

    private final CopyOnWriteArrayList<ConnectionListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Callbacks awaiting an answer, keyed by request seq; an entry leaves when its answer arrives
     * or when reset clears all of them.
     */
    private final Map<Long, ResponseCallback> mPending = new ConcurrentHashMap<>();
    private final AtomicLong mSeq = new AtomicLong();
    private volatile ConnectionState mState = ConnectionState.DISCONNECTED;
    private volatile long mUid;
    /**
     * Server clock minus local clock in ms, set from the ts of an auth answer; 0 until then.
     */
    private volatile long mServerTimeDelta;
    private NetworkSetting mSetting = new NetworkSetting();

    /**
     * Answer of the server to one request: its code (0: done) and body.
     */
    public interface ResponseCallback {
        void onResponse(int code, JSONObject body);
    }

    public static ConnectionManager getInstance() {
        return sInstance;
    }

    private ConnectionManager() {
        super(1, null);
    }

    @Override
    public boolean initInstall(EnvContext context) {
        return true;
    }

    public void addListener(ConnectionListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        mListeners.remove(listener);
    }

    public void applySetting(NetworkSetting setting) {
        if (setting != null) {
            mSetting = setting;
        }
    }

    public NetworkSetting getSetting() {
        return mSetting;
    }

    /**
     * Connects with a passport ticket; client names the device.
     */
    public void connect(String ticket, String client) {
        connect(mUid, ticket);
    }

    /**
     * Connects the account uid and authenticates it with its token.
     */
    public void connect(long uid, String token) {
        mUid = uid;
        // Listeners hear CONNECTING then AUTHENTICATING, unless the state was already CONNECTING,
        // which setState skips.
        setState(ConnectionState.CONNECTING);
        setState(ConnectionState.AUTHENTICATING);
        JSONObject req = new JSONObject();
        try {
            req.put("uid", uid);
            req.put("token", token == null ? "" : token);
        } catch (JSONException ignored) {
        }
        request(IMServer.CMD_AUTH, req, new ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                // optLong gives 0 when ts is absent, which keeps the previous offset; ts 10000
                // against a local 9000 sets the offset to 1000.
                long ts = body.optLong("ts");
                if (ts > 0) {
                    mServerTimeDelta = ts - System.currentTimeMillis();
                }
                AuthResult2 result = new AuthResult2(code, body.optLong("uid", mUid), body.optString("xmToken"), ts);
                // Any non-zero code counts as failed authentication, and the state is final before
                // listeners get the result.
                setState(code == 0 ? ConnectionState.CONNECTED : ConnectionState.AUTH_FAILURE);
                for (ConnectionListener l : mListeners) {
                    l.onAuth(result);
                }
            }
        });
    }

    public void startConnect() {
        if (mState == ConnectionState.DISCONNECTED) {
            setState(ConnectionState.CONNECTING);
        }
    }

    /**
     * Logs the account off the server and closes the connection.
     */
    public void disconnect() {
        // Only a connected account sends a logoff request, with no callback; otherwise the link to
        // IMServer is dropped directly.
        boolean was = mState == ConnectionState.CONNECTED;
        if (was) {
            request(IMServer.CMD_LOGOFF, new JSONObject(), null);
        } else {
            IMServer.getInstance().disconnect(this);
        }
        // the state is final before the listeners hear it: a listener may connect again at once
        setState(ConnectionState.DISCONNECTED);
        for (ConnectionListener l : mListeners) {
            l.onLogoff(true);
        }
    }

    public void stop() {
        disconnect();
    }

    public void reset() {
        // Pending callbacks are dropped uncalled, so answers arriving after reset find no callback
        // and are ignored.
        mPending.clear();
        IMServer.getInstance().disconnect(this);
        setState(ConnectionState.DISCONNECTED);
    }

    public void resume() {
        startConnect();
    }

    public boolean isOnline() {
        return mState == ConnectionState.CONNECTED;
    }

    public boolean isAuthenticated() {
        return mState == ConnectionState.CONNECTED;
    }

    public boolean isLoggingIn() {
        return mState == ConnectionState.CONNECTING || mState == ConnectionState.AUTHENTICATING;
    }

    /**
     * Only DISCONNECTED and LOGOFF count as inactive; KICKOFF and AUTH_FAILURE count as active.
     */
    public boolean isActive() {
        return mState != ConnectionState.DISCONNECTED && mState != ConnectionState.LOGOFF;
    }

    public boolean isConnected() {
        return mState == ConnectionState.CONNECTED;
    }

    public ConnectionState getState() {
        return mState;
    }

    /**
     * The state as a number (its ordinal in {@link ConnectionState}); detail has no effect.
     */
    public int getConnectStatus(boolean detail) {
        // The number follows the declaration order of ConnectionState, the same number setState
        // passes to listeners, so reordering its constants changes both.
        return mState.ordinal();
    }

    public long getServerTime(long pts) {
        // Turns a local timestamp into server time: with an offset of 1000, a local 5000 gives
        // 6000.
        return pts + mServerTimeDelta;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public void sendPacket(short cmd, byte[] body) {
        IMServer.getInstance().receive(this, cmd, body);
    }

    /**
     * Sends a request; callback hears the answer (it may be null).
     */
    public void request(short cmd, JSONObject body, ResponseCallback callback) {
        long seq = mSeq.incrementAndGet();
        try {
            // The seq is written into the caller's own body object, replacing any seq it held.
            body.put("seq", seq);
        } catch (JSONException ignored) {
        }
        // Without a callback nothing is parked, so the answer to that seq is discarded in
        // onPacket.
        if (callback != null) {
            mPending.put(seq, callback);
        }
        sendPacket(cmd, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onPacket(short cmd, byte[] data) {
        JSONObject body;
        try {
            // A body that is not JSON is dropped without notice.
            body = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return;
        }
        // A body with both seq and code is an answer and is consumed here even when no callback
        // waits for its seq.
        if (body.has("seq") && body.has("code")) {
            ResponseCallback cb = mPending.remove(body.optLong("seq"));
            if (cb != null) {
                cb.onResponse(body.optInt("code"), body);
            }
            return;
        }
        // The state becomes KICKOFF before listeners hear it; the reason defaults to 0 when
        // absent.
        if (cmd == IMServer.CMD_KICKOFF) {
            setState(ConnectionState.KICKOFF);
            for (ConnectionListener l : mListeners) {
                l.onKickedOut(mUid, body.optInt("reason"));
            }
            return;
        }
        // Listeners get the raw bytes, not the parsed body.
        for (ConnectionListener l : mListeners) {
            l.onData(cmd, data);
        }
    }

    private void setState(ConnectionState state) {
        // Repeating the current state notifies no one.
        if (mState == state) {
            return;
        }
        mState = state;
        for (ConnectionListener l : mListeners) {
            l.onStatusChanged(state.ordinal());
        }
    }
}
