/*
 * Receives IM SDK callbacks for sessions, messages, downloads, unread counts, sync and
 * pass-through data, and forwards the session and download ones to UI listeners held by the
 * ListenerStatusManager singleton. Session events go to a copied map of listeners. Download events
 * iterate the live ConcurrentHashMap, whose iterator is weakly consistent. Message, pass-through
 * and send-result callbacks only log, and only when EnvUtils.isOffline() returns true. Unread,
 * sync and download-state callbacks do nothing.
 */
package com.sankuai.xm.imui.listener;

import android.content.Context;
import android.util.Log;

import com.meituan.like.android.common.utils.EnvUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.session.entry.UnreadInfo;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public class IMClientListenerImpl implements IMClient.OnSessionChangeListener,
        IMClient.ReceiveMessageListener,
        DownloadOperationListener, IMClient.UnreadChangeListener,
        IMClient.SyncMessageListener, DataMessageProcessor.IDataMessageListener {

    /**
     * The context argument is neither stored nor used.
     */
    public IMClientListenerImpl(Context context) {

    }

    @Override
    public void onUnreadChanged(List<UnreadInfo> list) {
    }

    @Override
    public void onSessionChanged(List<SessionEntry> list) {
        // getISessionListeners() returns a fresh HashMap copy, so a listener that registers or
        // unregisters from inside its callback does not change this loop.
        Iterator<ISessionListener> iterator = ListenerStatusManager.getInstance().getISessionListeners().values().iterator();
        while (iterator.hasNext()) {
            ISessionListener listener = iterator.next();
            listener.onSessionChanged(list);
        }
    }

    @Override
    public void onSessionDeleted(List<SessionEntry> list) {
        Iterator<ISessionListener> iterator = ListenerStatusManager.getInstance().getISessionListeners().values().iterator();
        while (iterator.hasNext()) {
            ISessionListener listener = iterator.next();
            listener.onSessionDeleted(list);
        }
        if (EnvUtils.isOffline()) {
            Log.e("WowDebug", "onSessionDeleted sessionList size=" + CollectionUtils.sizeOf(list));
        }
    }

    @Override
    public void onSyncMessageStart(boolean isLastCheckSync) {
    }

    @Override
    public void onSyncMessageProgress(int progress) {
    }

    @Override
    public void onSyncMessageComplete() {
    }

    @Override
    public void onReceived(List<IMMessage> messages, boolean isLastCheckSync) {
        if (EnvUtils.isOffline()) {
            Log.e("WowDebug", "IMClientListenerImpl 接收消息" + "onReceived--" + messages);
            // Each message is logged three times: the whole message, then its extension, then its
            // status.
            for (int i = 0; i < messages.size(); i++) {
                Log.e("WowDebug", "IMClientListenerImpl 接收消息" + "onReceived  i--" + i + " " + messages.get(i));
                Log.e("WowDebug", "IMClientListenerImpl 接收消息" + "onReceived  i--" + i + " " + messages.get(i).getExtension());
                Log.e("WowDebug", "IMClientListenerImpl 接收消息" + "onReceived  i--" + i + " " + messages.get(i).getMsgStatus());
            }
        }
    }

    @Override
    public void onReceiveMessage(List<DataRecord> message, boolean isLastCheckSync) {
        if (EnvUtils.isOffline()) {
            Log.e("WowDebug", "透传消息" + "onReceiveMessage:" + isLastCheckSync + "    " + message);
            for (int i = 0; i < message.size(); i++) {
                // Pass-through payloads are raw bytes, decoded as UTF-8 here only for logging.
                Log.e("WowDebug", "透传消息" + "onReceiveMessage  i--" + i + " " + new String(message.get(i).getMessage(), StandardCharsets.UTF_8));
            }
        }
    }

    @Override
    public void onSendMessageRes(int retCode, DataRecord bgTrafficTrace) {
        if (EnvUtils.isOffline()) {
            Log.e("WowDebug", "透传消息" + "onSendMessageRes:" + retCode + "    " + bgTrafficTrace.toString());
        }
    }

    @Override
    public void onProgress(String uri, String fullUri, int processInPermillage) {
        // fullUri is dropped; UI listeners get only the short uri and the progress in permille.
        Iterator<IDownloadListener> iterator = ListenerStatusManager.getInstance().getDownloadListeners().values().iterator();
        while (iterator.hasNext()) {
            IDownloadListener uiListener = iterator.next();
            uiListener.onProgress(uri, processInPermillage);
        }
    }

    @Override
    public void onSuccess(String uri, String savePath) {
        if (EnvUtils.isOffline()) {
            Log.e("WowDebug", "IMClientListenerImpl " + "onSuccess--" + uri);
        }
        // Iterates the live registry, so a listener registered or removed during dispatch may or
        // may not be called.
        Iterator<IDownloadListener> iterator = ListenerStatusManager.getInstance().getDownloadListeners().values().iterator();
        while (iterator.hasNext()) {
            IDownloadListener uiListener = iterator.next();
            uiListener.onSuccess(uri, savePath);
        }
    }

    @Override
    public void onFailure(String uri, String fullUri, int errCode, String errMsg) {
        if (EnvUtils.isOffline()) {
            Log.e("WowDebug", "IMClientListenerImpl " + "onFailure--" + errMsg);
        }
        // As with progress, fullUri is not passed on; every registered listener gets the same uri,
        // error code and message.
        Iterator<IDownloadListener> iterator = ListenerStatusManager.getInstance().getDownloadListeners().values().iterator();
        while (iterator.hasNext()) {
            IDownloadListener uiListener = iterator.next();
            uiListener.onFailure(uri, errCode, errMsg);
        }
    }

    /**
     * Download state changes are not forwarded to UI listeners.
     */
    @Override
    public void onStateChanged(String uri, String fullUri, int downloadType) {
    }
}
