package com.sankuai.xm.im;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.service.VoiceService;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.im.message.MessageManager;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MessageSendInfo;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.notice.bean.NoticeMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.SessionProcessor;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.session.entry.UnreadInfo;
import com.sankuai.xm.im.transfer.download.DownloadManager;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.login.beans.AuthResult2;

import java.io.File;
import java.util.List;

/**
 * Entry of the IM SDK: connection to the IM server, sending and receiving messages, the session list,
 * history and the listeners of all of them. Messages and sessions are kept in the local database
 * ({@link DBProxy}); the server answers through the connection that {@link LoginManager} holds.
 */
public class IMClient {
    private static volatile IMClient sInstance;

    private Context mContext;
    private short mAppId;
    private volatile boolean mInitFinished;
    private final MessageManager mMessageManager = new MessageManager();
    private final SessionProcessor mSessionProcessor = new SessionProcessor();
    private final DownloadManager mDownloadManager = DownloadManager.getInstance();


    public static IMClient getInstance() {
        if (sInstance == null) {
            synchronized (IMClient.class) {
                if (sInstance == null) {
                    sInstance = new IMClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the SDK for this app: keeps the context and the app id, and opens the connection layer.
     * The database of an account opens when the account connects.
     */
    public void init(Context context, short appId) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mAppId = appId;
        com.sankuai.xm.base.EnvContext.getInstance().setContext(mContext);
        LoginManager.getInstance().init(mContext);
        mMessageManager.init();
        // data-channel records reach the SDK's handler, which passes the ones it does not consume to the data listeners
        ServiceManager.getService(com.sankuai.xm.im.message.data.DataMsgHandler.class).init();
        mInitFinished = true;
        IMLog.i("IMClient::init, appId = " + appId);
    }

    public boolean initFinished() {
        return mInitFinished;
    }

    public Context getContext() {
        return mContext;
    }

    public short getAppId() {
        return mAppId;
    }

    public long getUid() {
        return LoginManager.getInstance().getUid();
    }

    /**
     * Sets the uid of the local account without connecting, so that its local data can be read offline.
     */
    public void setUid(long uid) {
        LoginManager.getInstance().setUid(uid);
        if (uid != 0) {
            DBProxy.getInstance().openAccountDb(uid);
        }
    }

    public String getNickName() {
        return LoginManager.getInstance().getNickName();
    }

    public long getServerTime() {
        return LoginManager.getInstance().getServerTime(System.currentTimeMillis());
    }

    /**
     * The result of the last authentication, null while no account is authenticated.
     */
    public AuthResult2 getAccountInfo() {
        return LoginManager.getInstance().getAuthResult();
    }

    /**
     * Connects the account uid with its token; the connect listeners hear the result.
     */
    public void connect(String uid, String token) {
        long id = 0;
        try {
            id = TextUtils.isEmpty(uid) ? 0 : Long.parseLong(uid);
        } catch (NumberFormatException e) {
            IMLog.e("IMClient::connect, bad uid " + uid);
        }
        LoginManager.getInstance().connect(id, token);
    }

    /**
     * Disconnects the current account; the connect listeners hear onLogoff.
     */
    public void logoff() {
        LoginManager.getInstance().logoff();
    }

    /**
     * Logs the account out: disconnects and forgets its uid.
     */
    public void logout(int reason) {
        IMLog.i("IMClient::logout, reason = " + reason);
        LoginManager.getInstance().logoff();
        LoginManager.getInstance().setUid(0);
    }

    public ConnectionState getConnectionStatus() {
        return LoginManager.getInstance().getConnectionState();
    }

    public void addConnectListener(IConnectListener listener) {
        listeners().edit(IConnectListener.class).add(listener);
    }

    public void removeConnectListener(IConnectListener listener) {
        listeners().edit(IConnectListener.class).remove(listener);
    }

    public void registerConnectListener(IConnectListener listener) {
        addConnectListener(listener);
    }

    public void unregisterConnectListener(IConnectListener listener) {
        removeConnectListener(listener);
    }

    public void registerReceiveMessageListener(short channel, ReceiveMessageListener listener) {
        listeners().getListeners(ReceiveMessageListener.class).forKey(String.valueOf(channel)).add(listener);
    }

    public void unregisterReceiveMessageListener(short channel, ReceiveMessageListener listener) {
        listeners().getListeners(ReceiveMessageListener.class).forKey(String.valueOf(channel)).remove(listener);
    }

    public void registerReceiveDataMsgListener(OnReceiveDataMsgListener listener) {
        listeners().edit(OnReceiveDataMsgListener.class).add(listener);
    }

    public void unregisterReceiveDataMsgListener(OnReceiveDataMsgListener listener) {
        listeners().edit(OnReceiveDataMsgListener.class).remove(listener);
    }

    public void registerReceiveNoticeListener(ReceiveNoticeListener listener) {
        listeners().edit(ReceiveNoticeListener.class).add(listener);
    }

    public void unregisterReceiveNoticeListener(ReceiveNoticeListener listener) {
        listeners().edit(ReceiveNoticeListener.class).remove(listener);
    }

    public void registerSessionChangeListener(short channel, OnSessionChangeListener listener) {
        listeners().getListeners(OnSessionChangeListener.class).forKey(String.valueOf(channel)).add(listener);
    }

    public void unregisterSessionChangeListener(short channel, OnSessionChangeListener listener) {
        listeners().getListeners(OnSessionChangeListener.class).forKey(String.valueOf(channel)).remove(listener);
    }

    public void registerOppositeChangeListener(short channel, OppositeController.OnOppositeChangeListener listener) {
        listeners().getListeners(OppositeController.OnOppositeChangeListener.class).forKey(String.valueOf(channel)).add(listener);
    }

    public void unregisterOppositeChangeListener(short channel, OppositeController.OnOppositeChangeListener listener) {
        listeners().getListeners(OppositeController.OnOppositeChangeListener.class).forKey(String.valueOf(channel)).remove(listener);
    }

    public void registerPubOppositeChangeListener(short channel, PubOppositeController.PubOppositeChangeListener listener) {
        listeners().getListeners(PubOppositeController.PubOppositeChangeListener.class).forKey(String.valueOf(channel)).add(listener);
    }

    public void unregisterPubOppositeChangeListener(short channel, PubOppositeController.PubOppositeChangeListener listener) {
        listeners().getListeners(PubOppositeController.PubOppositeChangeListener.class).forKey(String.valueOf(channel)).remove(listener);
    }

    public void registerGroupOppositeChangeListener(short channel, GroupOppositeController.OnGroupOppositeChangeListener listener) {
        listeners().getListeners(GroupOppositeController.OnGroupOppositeChangeListener.class).forKey(String.valueOf(channel)).add(listener);
    }

    public void unregisterGroupOppositeChangeListener(short channel, GroupOppositeController.OnGroupOppositeChangeListener listener) {
        listeners().getListeners(GroupOppositeController.OnGroupOppositeChangeListener.class).forKey(String.valueOf(channel)).remove(listener);
    }

    public void registerDownloadListener(DownloadOperationListener listener) {
        listeners().edit(DownloadOperationListener.class).add(listener);
    }

    public void unregisterDownloadListener(DownloadOperationListener listener) {
        listeners().edit(DownloadOperationListener.class).remove(listener);
    }

    /**
     * Listeners of the downloads of message media (images, voice, files).
     */
    public void registerMediaListener(DownloadOperationListener listener) {
        registerDownloadListener(listener);
    }

    public void unregisterMediaListener(DownloadOperationListener listener) {
        unregisterDownloadListener(listener);
    }

    /**
     * Sends a message (or sends it again when isResend). Returns 0 when the message was queued; the
     * callback then hears its send state. Any other value is the error the message failed with at once.
     */
    public int sendMessage(IMMessage message, boolean isResend, SendMessageCallback callback) {
        return mMessageManager.sendMessage(message, isResend, callback);
    }

    /**
     * Messages of the session in the local database older than timestamp (0: the newest), newest first.
     */
    public void queryLocalMessages(SessionId sessionId, long timestamp, long sessionStartTime, int limit,
            ResultCallback<List<IMMessage>> callback) {
        mMessageManager.queryLocalMessages(sessionId, timestamp, sessionStartTime, limit, callback);
    }

    /**
     * A page of the session's history from the server, older than msgId (0: the newest).
     */
    public void queryHistoryMessages(SessionId sessionId, long msgId, long sessionStartTime, int limit, boolean fromCache,
            HistoryController.HistoryMessageCallback callback) {
        mMessageManager.getHistoryController().queryHistory(sessionId, msgId, sessionStartTime, limit, callback);
    }

    public void queryOnlineMessages(SessionId sessionId, long msgId, long sessionStartTime, int limit, boolean fromCache,
            HistoryController.HistoryMessageCallback callback) {
        queryHistoryMessages(sessionId, msgId, sessionStartTime, limit, fromCache, callback);
    }

    /**
     * Local messages of the session older than the message lastMsgId (0: the newest), at most limit.
     */
    public void getMessages(SessionId sessionId, long lastMsgId, long sessionStartTime, int limit,
            ResultCallback<List<IMMessage>> callback) {
        mMessageManager.getMessages(sessionId, lastMsgId, sessionStartTime, limit, callback);
    }

    /**
     * The unread messages of the session: as many of its newest received messages as its unread count.
     */
    public void getUnreadMessages(SessionId sessionId, ResultCallback<List<IMMessage>> callback) {
        SessionEntry entry = DBProxy.getInstance().getSession(sessionId);
        int unread = entry == null ? 0 : entry.getUnRead();
        if (unread <= 0) {
            callback.onSuccess(new java.util.ArrayList<IMMessage>());
            return;
        }
        mMessageManager.queryLocalMessages(sessionId, 0, 0, unread, callback);
    }

    public void getSessionList(ResultCallback<List<SessionEntry>> callback) {
        mSessionProcessor.getSessionList(callback);
    }

    public void deleteSession(SessionId sessionId, boolean withMessages, Callback<Void> callback) {
        mSessionProcessor.deleteSession(sessionId, withMessages, callback);
    }

    /**
     * The user opens the session: it is read and stays read while open.
     */
    public void enterSession(SessionId sessionId) {
        mSessionProcessor.enterSession(sessionId);
    }

    public void leaveSession(SessionId sessionId) {
        mSessionProcessor.leaveSession(sessionId);
    }

    /**
     * Marks the sessions read here and on the server.
     */
    public void readSessions(List<SessionId> sessionIds, Callback<String> callback) {
        mSessionProcessor.readSessions(sessionIds, callback);
    }

    /**
     * Fetches what the server holds for the account since ts: sessions and their last messages.
     */
    public void syncData(long ts, short channel) {
        mSessionProcessor.sync(ts, channel);
    }

    public SessionProcessor getSessionProcessor() {
        return mSessionProcessor;
    }

    public MessageManager getMessageProcessor() {
        return mMessageManager;
    }

    public MessageManager getMessageManager() {
        return mMessageManager;
    }

    /**
     * Downloads url into path; the download listeners hear the progress and the result.
     */
    public void download(String url, String path, int type, boolean force) {
        mDownloadManager.download(url, path, type, force);
    }

    /**
     * Folder of the account's files of a kind (2: voice, 3: images, 4: files), with a trailing slash.
     */
    public String getFilePath(int type) {
        File root = mContext == null ? new File(System.getProperty("java.io.tmpdir")) : mContext.getFilesDir();
        File dir = new File(root, "im/" + getUid() + "/" + type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public String getImageCachePath() {
        return getFilePath(3);
    }

    public void stopVoiceRecord() {
        ServiceManager.getService(VoiceService.class).stopRecord();
    }

    /**
     * Stops the recording; the recorded file is not sent.
     */
    public void cancelVoiceRecord() {
        ServiceManager.getService(VoiceService.class).stopRecord();
    }

    private static ListenerService listeners() {
        return ServiceManager.getService(ListenerService.class);
    }

    /**
     * State of the connection and of the account's authentication.
     */
    public interface IConnectListener {
        void onStatusChanged(ConnectionState state);

        void onLogoff(boolean passive);

        void onConnected(long uid, String xmToken, String alToken, String businessInfo);

        void onKickedOut(long uid, int reason);

        void onAuthError(int code);
    }

    /**
     * Messages that arrived for the sessions of a channel.
     */
    public interface ReceiveMessageListener {
        void onReceived(List<IMMessage> messages, boolean isOffline);
    }

    public interface OnReceiveDataMsgListener {
        void onReceived(List<DataMessage> messages, boolean isOffline);
    }

    public interface ReceiveTTMessageListener {
        void onReceivedTTMessage(TTMessage message);
    }

    public interface ReceiveNoticeListener {
        void onReceived(List<NoticeMessage> notices);
    }

    public interface OnSessionChangeListener {
        void onSessionChanged(List<SessionEntry> sessions);

        void onSessionDeleted(List<SessionEntry> sessions);
    }

    public interface UnreadChangeListener {
        void onUnreadChanged(List<UnreadInfo> list);
    }

    public interface SyncMessageListener {
        void onSyncMessageStart(boolean isLastCheckSync);

        void onSyncMessageProgress(int progress);

        void onSyncMessageComplete();
    }

    /**
     * Status changes of sent messages.
     */
    public interface MessagesStatusListener {
        void onStatusChanged(IMMessage msg, int status);
    }

    /**
     * The life of one sent message: prepared, then its progress and status, then success or failure.
     */
    public interface SendMessageCallback extends MessagesStatusListener {
        void onSuccess(IMMessage msg);

        void onFailure(IMMessage msg, int code);

        default void prepareMessage(IMMessage msg, Callback<IMMessage> callback) {
            callback.onSuccess(msg);
        }

        default void beforeSend(IMMessage msg, Callback<IMMessage> callback) {
            callback.onSuccess(msg);
        }

        default void onSendInfoChanged(MessageSendInfo sendInfo, int reason) {
        }

        default void onProgress(MessageSendInfo sendInfo, double progress, double max) {
        }

        @Override
        default void onStatusChanged(IMMessage msg, int status) {
        }
    }

    /**
     * Callback that hears the result only: the value, or null on failure.
     */
    public abstract static class ResultCallback<T> extends com.sankuai.xm.im.ResultCallback<T> {
    }
}
