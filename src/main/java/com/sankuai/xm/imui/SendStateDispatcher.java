/*
 * Bridges the IM client's send callbacks to the chat UI. Before a send it makes sure a media
 * message of media type 5 has a thumbnail file. After that it passes each failure, progress,
 * status and success event to the send-state listeners stored for the message's session. Listeners
 * are looked up again on every event through ListenerStatusManager by session key. The session UI
 * is held only weakly, so this dispatcher does not keep it alive.
 */
package com.sankuai.xm.imui;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackUtils;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.base.util.FileCheckUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.api.ThumbnailService;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.MessageSendInfo;
import com.sankuai.xm.im.message.handler.MediaMessageHandler;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.listener.ListenerStatusManager;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class SendStateDispatcher implements IMClient.SendMessageCallback {

    /**
     * Weak so a pending send does not keep the session screen alive; get() may return null once it
     * is gone, which beforeSend checks.
     */
    public final WeakReference<SessionContext> chatViewRef;

    public SendStateDispatcher(SessionContext chatViewRef) {
        this.chatViewRef = new WeakReference<>(chatViewRef);
    }

    /**
     * 获取对此消息感兴趣的SendState类监听器列表
     */
    public final List<IMsgSendStateListener> getSendStateListeners(IMMessage msg) {
        // Looks up the list stored under this message's session key on every call instead of
        // caching it.
        SessionId sessionId = SessionId.fromMessage(msg);
        return ListenerStatusManager.getInstance().getMsgSendStateListeners(sessionId.getKey());
    }

    /**
     * Ignored; listeners get progress only through onProgress.
     */
    @Override
    public void onSendInfoChanged(MessageSendInfo msg, int progress) {
        // 不处理
    }

    /**
     * 发送前确保缩略图存在，生成失败时回调错误
     */
    @Override
    public void beforeSend(IMMessage msg, Callback<IMMessage> callback) {
        // Only media messages of media type 5 get the thumbnail check; every other message goes
        // straight to the success call at the end. On every path the callback is notified exactly
        // once, either with success or with failure.
        if (msg instanceof MediaMessage && ((MediaMessage) msg).getMediaType() == 5) {
            MediaMessage msgObj = (MediaMessage) msg;
            String thumb = msgObj.getThumbnailPath();
            // An empty path is replaced by one built from the message and stored back on it, so
            // the existence check and the sent message use the same path.
            if (StringUtils.isEmpty(thumb)) {
                thumb = MediaMessageHandler.buildThumbnailPath(msgObj);
                msgObj.setThumbnailPath(thumb);
            }
            // Thumbnail creation is judged only by whether the file exists afterwards. A missing
            // service gets the same error code.
            if (!FileCheckUtils.exists(thumb)) {
                ThumbnailService thumbnailService = ServiceManager.getService(ThumbnailService.class);
                if (thumbnailService != null) {
                    thumbnailService.createThumbnail(msgObj.getPath(), thumb);
                    if (!FileCheckUtils.exists(thumb)) {
                        CallbackUtils.notifyFailure(callback, 10018, "create thumb failed");
                    } else {
                        // After a thumbnail is created, this message's row is refreshed so the UI
                        // can show the new file; this is skipped if the session screen is gone.
                        SessionContext chatView = chatViewRef.get();
                        if (chatView != null) {
                            chatView.refreshMessage(msg.getMsgUuid(), true);
                        }
                        CallbackUtils.notifySuccess(callback, msg);
                    }
                } else {
                    CallbackUtils.notifyFailure(callback, 10018, "create thumb failed");
                }
                return;
            }
        }
        // Also reached for a type 5 message whose thumbnail file already exists.
        CallbackUtils.notifySuccess(callback, msg);
    }


    /**
     * 消息发送失败，通知业务侧
     */
    @Override
    public void onFailure(IMMessage msgList, int code) {
        // Listeners run in list order on the calling thread; if one throws, the rest are not
        // called.
        for (IMsgSendStateListener listener : getSendStateListeners(msgList)) {
            listener.onFailure(msgList, code);
        }
    }

    /**
     * 消息发送进度
     */
    @Override
    public void onProgress(MessageSendInfo msgList, double progress, double total) {
        for (IMsgSendStateListener listener : getSendStateListeners(msgList)) {
            listener.onProgress(msgList, progress, total);
        }
    }

    /**
     * 消息状态变更，通知业务侧
     */
    @Override
    public void onStatusChanged(IMMessage msgList, int status) {
        for (IMsgSendStateListener listener : getSendStateListeners(msgList)) {
            listener.onStatusChanged(msgList, status);
        }
    }

    /**
     * 消息发送成功，通知业务侧
     */
    @Override
    public void onSuccess(IMMessage msgList) {
        for (IMsgSendStateListener listener : getSendStateListeners(msgList)) {
            listener.onSuccess(msgList);
        }
    }
}
