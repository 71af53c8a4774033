/*
 * Process-wide registry of UI listeners keyed by string, covering connection state, per-message
 * send state, sessions, downloads, message processing and vCard events. Registration and removal
 * go through synchronized methods on the singleton, while IMClientListenerImpl reads the maps to
 * fan out callbacks. It also keeps the last connection state, so sticky listeners receive it as
 * soon as they register. Send-state lookups merge the listeners for one key with those under
 * GLOBAL_KEY.
 */
package com.sankuai.xm.imui.listener;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.im.vcard.IVCardEventListener;
import com.sankuai.xm.imui.session.listener.IMsgProcessListener;
import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerStatusManager {

    /**
     * volatile so that the double-checked locking in getInstance() publishes a fully built
     * instance.
     */
    private static volatile ListenerStatusManager mManager;

    private final ConcurrentHashMap<String, IIMConnectListener> iConnectListeners = new ConcurrentHashMap<>();
    /**
     * Unlike the other maps, each key holds a list; these ArrayLists are not thread-safe
     * themselves and are only touched inside synchronized methods.
     */
    private final ConcurrentHashMap<String, List<IMsgSendStateListener>> mMsgSendStateListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ISessionListener> mSessionListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, IDownloadListener> downloadUIListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, IMsgProcessListener> mMsgProcessListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, IVCardEventListener> mIVCardEventListeners = new ConcurrentHashMap<>();
    /**
     * Last state seen by onConnectStatusChange and replayed by
     * registerConnectStatusStickyListener; null until the first change arrives.
     */
    private volatile ConnectionState connectStatus;

    private ListenerStatusManager() {
    }

    public static ListenerStatusManager getInstance() {
        if (mManager == null) {
            synchronized (ListenerStatusManager.class) {
                if (mManager == null) {
                    mManager = new ListenerStatusManager();
                }
            }
        }
        return mManager;
    }

    /**
     * Send-state listeners added under this key are returned for every uuid by
     * getMsgSendStateListeners.
     */
    public static final String GLOBAL_KEY = "IMUI_GLOBAL_KEY";

    /**
     * Duplicates are kept, so adding the same listener twice makes it appear twice in lookups.
     */
    public synchronized void addMsgSendStateListener(String uuid, IMsgSendStateListener listener) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        List<IMsgSendStateListener> sendStateListeners = mMsgSendStateListeners.get(uuid);
        if (sendStateListeners == null) {
            sendStateListeners = new ArrayList<>();
            mMsgSendStateListeners.put(uuid, sendStateListeners);
        }
        sendStateListeners.add(listener);
    }

    public synchronized com.sankuai.xm.imui.session.listener.IMsgProcessListener getISessionFragmentListener(String session) {
        if (TextUtils.isEmpty(session)) {
            return null;
        }
        if (mMsgProcessListeners.containsKey(session)) {
            return mMsgProcessListeners.get(session);
        }
        return null;
    }

    public synchronized ISessionListener getISessionListener(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return mSessionListeners.get(key);
    }

    /**
     * Returns a new list with per-uuid listeners first and global ones after, so callers can
     * iterate it without the lock. For example, uuid "a" holding [L1] with GLOBAL_KEY holding [G1]
     * gives [L1, G1]. Passing GLOBAL_KEY itself yields the global listeners twice. uuid must be
     * non-null, since ConcurrentHashMap.get rejects null keys.
     */
    public synchronized List<IMsgSendStateListener> getMsgSendStateListeners(String uuid) {
        List<IMsgSendStateListener> result = new ArrayList<>();
        List<com.sankuai.xm.imui.session.listener.IMsgSendStateListener> sendStateListeners = mMsgSendStateListeners.get(uuid);
        if(!CollectionUtils.isEmpty(sendStateListeners)){
            result.addAll(sendStateListeners);
        }
        List<com.sankuai.xm.imui.session.listener.IMsgSendStateListener> globalListeners = mMsgSendStateListeners.get(GLOBAL_KEY);
        if (!CollectionUtils.isEmpty(globalListeners)) {
            result.addAll(globalListeners);
        }
        return result;
    }

    /**
     * Stores the state before notifying, so a sticky registration made afterwards replays this
     * value; this method runs without the instance lock.
     */
    public void onConnectStatusChange(ConnectionState state) {
        this.connectStatus = state;
        for (IIMConnectListener connectListener : iConnectListeners.values()) {
            connectListener.onConnectStatusChange(state);
        }
    }

    public synchronized void registerConnectStatusListener(String key, IIMConnectListener listener) {
        if (listener != null) {
            iConnectListeners.put(key, listener);
        }
    }

    /**
     * Registers as registerConnectStatusListener does, then at once delivers the last known state,
     * if any, on the caller's thread.
     */
    public synchronized void registerConnectStatusStickyListener(String key, IIMConnectListener listener) {
        if (listener != null) {
            iConnectListeners.put(key, listener);
            ConnectionState connectStatus = this.connectStatus;
            if (connectStatus != null) {
                listener.onConnectStatusChange(connectStatus);
            }
        }
    }

    /**
     * Has no null or empty check, unlike the session and process registrations; ConcurrentHashMap
     * throws NullPointerException for a null key or listener.
     */
    public synchronized void registerDownloadUIListener(String key, IDownloadListener listener) {
        downloadUIListeners.put(key, listener);
    }

    public synchronized void registerISessionListener(String key, ISessionListener listener) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mSessionListeners.put(key, listener);
    }

    public synchronized void registerMsgProcessListener(String uuid, IMsgProcessListener listener) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        mMsgProcessListeners.put(uuid, listener);
    }

    public synchronized void registerVCardEventListener(String key, IVCardEventListener listener) {
        mIVCardEventListeners.put(key, listener);
    }

    /**
     * A null listener removes every send-state listener for clientId. Otherwise one occurrence is
     * removed, and the key is dropped once its list is empty, so no empty list stays in the map.
     */
    public synchronized void removeMsgSendStateListener(String clientId, IMsgSendStateListener listener) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        if (listener == null) {
            mMsgSendStateListeners.remove(clientId);
        } else {
            List<IMsgSendStateListener> sendStateListeners = mMsgSendStateListeners.get(clientId);
            if (sendStateListeners != null) {
                sendStateListeners.remove(listener);
                if (sendStateListeners.size() == 0) {
                    mMsgSendStateListeners.remove(clientId);
                }
            }
        }
    }

    public synchronized void unregisterISessionListener(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mSessionListeners.remove(key);
    }

    public synchronized IMsgProcessListener unregisterMsgProcessListener(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        return mMsgProcessListeners.remove(uuid);
    }

    /**
     * Returns the live map itself, so callers see later registrations and removals while
     * iterating.
     */
    public synchronized ConcurrentHashMap<String, IDownloadListener> getDownloadListeners() {
        return downloadUIListeners;
    }

    /**
     * Returns a snapshot copy, unlike getDownloadListeners().
     */
    public synchronized Map<String, ISessionListener> getISessionListeners() {
        return new HashMap<>(mSessionListeners);
    }

    /**
     * Returns the live map, as getDownloadListeners() does.
     */
    public synchronized ConcurrentHashMap<String, IVCardEventListener> getIVCardEventListeners() {
        return mIVCardEventListeners;
    }

    public synchronized IDownloadListener removeDownloadUIListener(String key) {
        return downloadUIListeners.remove(key);
    }

    public synchronized IIMConnectListener unRegisterConnectStatusListener(String key) {
        return iConnectListeners.remove(key);
    }

    public synchronized IVCardEventListener unRegisterVCardEventListener(String key) {
        return mIVCardEventListeners.remove(key);
    }
}
