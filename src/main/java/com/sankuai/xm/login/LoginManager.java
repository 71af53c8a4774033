/*
 * Singleton that logs one account into the IM server through ConnectionManager and receives its
 * events as a listener registered in the constructor. connect() records the uid and whether the
 * account changed, then connects. onAuth keeps the auth result, saves the uid to shared
 * preferences, opens the account database and tells the IMClient connect listeners; kick-offs,
 * logoffs and failures clear the auth result. init(context) must run before the uid can be read
 * from or saved to preferences.
 */
package com.sankuai.xm.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.login.beans.AuthResult2;
import com.sankuai.xm.login.manager.BaseConnectionClient;

/**
 * The account of the SDK: connects it to the IM server, keeps its uid (also across starts) and tells
 * the connect listeners of {@link IMClient} what happens to the connection.
 */
public class LoginManager extends BaseConnectionClient {
    private static final String PREFS = "xm_login";
    private static final String KEY_UID = "uid";
    private static final LoginManager sInstance = new LoginManager();

    private Context mContext;
    private volatile long mUid;
    private volatile AuthResult2 mAuthResult;
    private volatile boolean mDeviceChange;
    private String mNickName = "";

    public static LoginManager getInstance() {
        return sInstance;
    }

    public static LoginManager get() {
        return sInstance;
    }

    private LoginManager() {
        super(ConnectionManager.getInstance());
        ConnectionManager.getInstance().addListener(this);
    }

    public void init(Context context) {
        mContext = context;
        // A uid that connect() set before init is kept; otherwise the last saved uid is restored,
        // or 0 when there is none.
        if (mUid == 0) {
            mUid = getCachedUid();
        }
    }

    public long getUid() {
        return mUid;
    }

    @Override
    public void setUid(long uid) {
        mUid = uid;
        // Keeps ConnectionManager on the same uid as this account.
        ConnectionManager.getInstance().setUid(uid);
    }

    /**
     * The uid of the last account that connected on this device, 0 if none.
     */
    public long getCachedUid() {
        // Before init there is no context, so 0 is returned without reading preferences.
        return mContext == null ? 0 : prefs().getLong(KEY_UID, 0);
    }

    public boolean isLoggedIn() {
        // True only with both an accepted authentication and a live connection; after a kick-off
        // or logoff the auth result is null, so this is false.
        return mAuthResult != null && ConnectionManager.getInstance().isConnected();
    }

    /**
     * True when the account that connected last differs from the one before it on this device.
     */
    public boolean isDeviceChange() {
        return mDeviceChange;
    }

    public String getNickName() {
        return mNickName;
    }

    public AuthResult2 getAuthResult() {
        return mAuthResult;
    }

    public ConnectionState getConnectionState() {
        return ConnectionManager.getInstance().getState();
    }

    @Override
    public void connect(long uid, String token) {
        // A non-positive uid never reaches the server: listeners get auth error 401 at once.
        if (uid <= 0) {
            notifyAuthError(401);
            return;
        }
        // Computed before setUid overwrites mUid: with last uid 100, connect(200) gives true and
        // connect(100) gives false; with no earlier uid (0) it stays false.
        mDeviceChange = mUid != 0 && mUid != uid;
        setUid(uid);
        super.connect(uid, token);
    }

    public void logoff() {
        mAuthResult = null;
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    public void onAuth(final AuthResult2 result) {
        // Code 0 means success; any other code clears the auth result and reaches listeners as an
        // auth error.
        if (result.isSuccess()) {
            mAuthResult = result;
            if (mContext != null) {
                prefs().edit().putLong(KEY_UID, result.getUid()).apply();
            }
            // The account database is opened before listeners are told of the connection and
            // before the data sync starts.
            DBProxy.getInstance().openAccountDb(result.getUid());
            listeners().each(new CollectionUtils.Predicate<IMClient.IConnectListener>() {
                @Override
                public boolean test(IMClient.IConnectListener l) {
                    // Listeners get the uid and token from the server's answer; the last two
                    // arguments are always empty here.
                    l.onConnected(result.getUid(), result.getXmToken(), "", "");
                    return false;
                }
            });
            IMClient.getInstance().syncData(0, (short) -1);
        } else {
            mAuthResult = null;
            notifyAuthError(result.getResCode());
        }
    }

    private void notifyAuthError(final int code) {
        listeners().each(new CollectionUtils.Predicate<IMClient.IConnectListener>() {
            @Override
            public boolean test(IMClient.IConnectListener l) {
                l.onAuthError(code);
                return false;
            }
        });
    }

    @Override
    public void onKickedOut(final long uid, final int client) {
        mAuthResult = null;
        listeners().each(new CollectionUtils.Predicate<IMClient.IConnectListener>() {
            @Override
            public boolean test(IMClient.IConnectListener l) {
                l.onKickedOut(uid, client);
                return false;
            }
        });
    }

    @Override
    public void onLogoff(final boolean networkUp) {
        mAuthResult = null;
        listeners().each(new CollectionUtils.Predicate<IMClient.IConnectListener>() {
            @Override
            public boolean test(IMClient.IConnectListener l) {
                l.onLogoff(networkUp);
                return false;
            }
        });
    }

    @Override
    public void onStatusChanged(int status) {
        // The status must be a ConnectionState ordinal; any other value makes the array lookup
        // throw before any listener is called.
        final ConnectionState state = ConnectionState.values()[status];
        listeners().each(new CollectionUtils.Predicate<IMClient.IConnectListener>() {
            @Override
            public boolean test(IMClient.IConnectListener l) {
                l.onStatusChanged(state);
                return false;
            }
        });
    }

    private ListenerService.Listeners<IMClient.IConnectListener> listeners() {
        // The listeners are fetched at each event, so any registered after login are included.
        return ServiceManager.getService(ListenerService.class).getListeners(IMClient.IConnectListener.class).snapshot();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
