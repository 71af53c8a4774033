/*
 * Keeps the displayed message list of one chat session in step with IM client events and history
 * queries, and reports each change to the attached view. attach registers receive, DB-state,
 * media-download, message-process and send-state listeners, and destroy unregisters them and
 * clears the view. The IM callbacks do light bookkeeping on the calling thread and post the
 * list-changing work through ThreadPoolScheduler. There, processReceivedMessages merges messages
 * into the shared messages list under that list's lock. History paging starts with a local query
 * in queryMessages, then pulls online pages backwards from minMsgId through LocalHistoryCallback
 * and OnlineHistoryCallback. It retries up to a configured count and then falls back to a server
 * lookup of an earlier message id, with minMsgId, minTimeStamp, hasMoreMessage, initialMsgId and
 * queryComplete as the paging state they share.
 */
package com.sankuai.xm.imui.session.presenter;

import android.text.TextUtils;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.monitor.SendMsgTimeoutMonitor;
import com.meituan.like.android.common.network.modules.session.PreviousMsgIdResponse;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.sankuai.xm.base.db.DBState;
import com.sankuai.xm.base.db.DBStateChangeListener;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.trace.TraceType;
import com.sankuai.xm.base.trace.annotation.Trace;
import com.sankuai.xm.base.trace.annotation.TraceStatus;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ContextUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.MessageSendInfo;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.ErrorUtils;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.listener.ListenerStatusManager;
import com.sankuai.xm.imui.session.ISessionPresenter;
import com.sankuai.xm.imui.session.ISessionView;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.listener.IMsgProcessListener;
import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;
import com.sankuai.xm.imui.session.listener.MediaDownloadListener;
import com.sankuai.xm.imui.session.manager.MessageStateManager;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class SessionPresenter implements ISessionPresenter, IMsgProcessListener, IMsgSendStateListener, DBStateChangeListener {
    private static final String TAG = "BanbanSessionPresenter";

    /**
     * 是否 绑定了
     */
    public boolean attached = false;
    /**
     * Set to true by the history callbacks once enough history has been shown.
     * handleReceivedMessages marks newly received music cards for auto-play only while this is
     * true.
     */
    public boolean queryComplete = false;
    public ISessionView view;
    public SessionId sessionId;
    /**
     * Looked up again on every attach. destroy uses it to remove the receive listener by the same
     * session filter key.
     */
    public ListenerService serviceProxy;

    /**
     * 接收消息的监听
     */
    public IMClient.ReceiveMessageListener receiveMessageListener;
    /**
     * 媒体消息文件下载状态回调
     */
    public MediaDownloadListener mediaDownloadListener;
    /**
     * 注册消息处理监听时使用的标识
     */
    public final String instanceId = UUID.randomUUID().toString();
    /**
     * 保存当前消息的最小MsgID
     */
    public long minMsgId = Long.MAX_VALUE;

    /**
     * 当前消息的最小sts，查询本地历史消息时使用
     */
    public long minTimeStamp = Long.MAX_VALUE;
    /**
     * Overwritten by every online history response. Once it is false, queryOnlineHistory skips the
     * network and reports an empty success instead.
     */
    public boolean hasMoreMessage = true;// 消息分页查询的时候使用
    /**
     * The shared list is guarded by synchronizing on the list itself in the merge and lookup
     * methods. getMessages and getMessageList hand out this same live list, not a copy.
     */
    public final List<UIMessage> messages = new ArrayList<>(); // 存储已经显示的数据
    public SendMsgTimeoutMonitor sendTimeoutMonitor = new SendMsgTimeoutMonitor();
    /**
     * Set through setTargetMsgId. Any value of 0 or below means there is no target, which
     * isInitialMsgIdReached treats as already reached.
     */
    public long initialMsgId = -1L;  // 初始的时候拉取到那条数据的msgid

    @Override
    public void attach(final ISessionView view, final SessionId sessionId) {
        // Re-attaching first tears down the previous registration, so listeners keyed to an old
        // session are not left behind.
        if (attached) {
            destroy();
        }

        attached = true;
        if (sendTimeoutMonitor == null) {
            sendTimeoutMonitor = new SendMsgTimeoutMonitor();
        }
        this.view = view;
        this.sessionId = sessionId;
        serviceProxy = ServiceManager.getService(ListenerService.class);

        // Received messages reach onReceiveMsg through handleReceiveList. That path filters by
        // sessionId again, because a single batch can mix sessions.
        if (receiveMessageListener == null && view != null && sessionId != null) {
            receiveMessageListener = this::handleReceiveList;
            serviceProxy.getListeners(IMClient.ReceiveMessageListener.class).forKey(sessionId.getFilterKey())
                    .withContext(view.getContext()).add(receiveMessageListener);
        }

        DBProxy.getInstance().registerStateChangeListener(this);

        mediaDownloadListener = new MediaDownloadListener(this);
        IMClient.getInstance().registerMediaListener(mediaDownloadListener);
        ListenerStatusManager.getInstance().registerMsgProcessListener(instanceId, this);
        // sessionId must not be null here, since getKey is called on it without the check used
        // above.
        ListenerStatusManager.getInstance().addMsgSendStateListener(sessionId.getKey(), this);

    }

    @Override
    public int indexOf(String msgUuid, boolean next) {
        // The result is -1 for an empty uuid or for no match. When next is true the scan runs from
        // the head and returns the first match; otherwise it runs from the tail and returns the
        // last match. Unlike findIndexByUuid it does not take the list lock itself;
        // updateShowTimestamps calls it while already holding that lock.
        if (TextUtils.isEmpty(msgUuid)) {
            return -1;
        }
        if (next) {
            for (int i = 0; i < messages.size(); ++i) {
                UIMessage message = messages.get(i);
                if (message != null && TextUtils.equals(message.getMsgUuid(), msgUuid)) {
                    return i;
                }
            }
        } else {
            for (int i = messages.size() - 1; i >= 0; --i) {
                UIMessage message = messages.get(i);
                if (message != null && TextUtils.equals(message.getMsgUuid(), msgUuid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void destroy() {
        // The receive listener is removed only when both it and sessionId are set, mirroring the
        // condition under which attach added it.
        if (receiveMessageListener != null && sessionId != null) {
            serviceProxy.getListeners(IMClient.ReceiveMessageListener.class).forKey(sessionId.getFilterKey())
                    .remove(receiveMessageListener);
            receiveMessageListener = null;
        }
        if (sendTimeoutMonitor != null) {
            sendTimeoutMonitor.onSessionEnd();
            // Once nulled, the monitor stays null until attach recreates it. Every use below
            // checks for null.
            sendTimeoutMonitor = null;
        }
        // Posted tasks check view before acting, so clearing it makes any pending UI work that is
        // still queued drop itself.
        view = null;
        DBProxy.getInstance().unregisterStateChangeListener(this);

        if (mediaDownloadListener != null) {
            IMClient.getInstance().unregisterMediaListener(mediaDownloadListener);
        }

        ListenerStatusManager.getInstance().unregisterMsgProcessListener(instanceId);
        if (sessionId != null) {
            ListenerStatusManager.getInstance().removeMsgSendStateListener(sessionId.getKey(), this);
        }
    }

    // 接收到dbManger的变化
    @Override
    public void onDBStateChange(DBState change) {
        // view is checked here to avoid posting at all when detached, and checked again in
        // notifyDbChanged when the task actually runs.
        if (view != null) {
            // 放到主线程：页面在回调里直接改消息列表和视图
            ThreadPoolScheduler.getInstance().post(() -> {
                notifyDbChanged(change);
            });
        }
    }

    private void notifyDbChanged(DBState change) {
        // view is read once into a local because destroy may clear the field before this posted
        // task runs.
        ISessionView view = this.view;
        if (view != null) {
            view.onDBStateChange(change);
        }
    }

    /**
     * {@link IMsgProcessListener}
     */
    @Override
    public void onDeleteMsg(int code, String uuid) {
        // 主线程执行
        ThreadPoolScheduler.getInstance().post(() -> {
            // The removal is posted, so the log line below runs before the message leaves the
            // list.
            deleteMessageByUuid(uuid);
        });
        LogUtil.reportLoganWithTag(TAG, " onDeleteMsg，msgUuid=" + uuid + ", code=" + code);
    }

    private void deleteMessageByUuid(String uuid) {
        synchronized (messages) {
            if (this.view == null) {
                return;
            }
            // The message and the index it had before removal are handed to onUpdateMsgProgress.
            // When the uuid is not shown, a delete-failed toast appears instead.
            int index = findIndexByUuid(uuid);
            if (index >= 0) {
                UIMessage msg = messages.remove(index);
                this.view.onUpdateMsgProgress(msg, index);
            } else {
                ToastUtils.showToast(this.view.getContext(), R.string.xm_sdk_session_msg_delete_message_failed);
            }
        }

    }

    @Trace(name = "update_ui", type = TraceType.end)
    @Override
    public void onFailure(IMMessage message, @TraceStatus int code) {
        if (message == null) {
            return;
        }
        // The timeout monitor is told on the calling thread. The status update is posted and
        // reaches updateMessageStatus with the same code.
        if (sendTimeoutMonitor != null) {
            sendTimeoutMonitor.onMessageSendFailed(message);
        }
        // 主线程执行
        ThreadPoolScheduler.getInstance().post(() -> {
            handleSendFailure(message, code);
        });
        LogUtil.reportLoganWithTag(TAG, "onFailure，msgUuid=" + message.getMsgUuid() + ", code=" + code);
    }

    // 消息发送前被调用
    @Override
    public boolean onPrepare(IMMessage msg) {
        if (view == null) {
            return false;
        }
        // Expects a non-null msg, since createUIMessage returns null for null input. When the
        // UIMessage wraps a different raw object, that object's state is copied back onto msg so
        // the outgoing message carries it. The message is not added to the list here.
        UIMessage uimsg = createUIMessage(msg);
        if (msg != uimsg.getRawMsg() && uimsg.getRawMsg() != null && msg != null) {
            uimsg.getRawMsg().copyTo(msg);
        }

        if (sendTimeoutMonitor != null) {
            sendTimeoutMonitor.beforeMessageSend(msg);
        }
        LogUtil.reportLoganWithTag(TAG, "onPrepare，msgUuid=" + uimsg.getMsgUuid() + ", consumed=" + false);
        // The return value is always false, matching the consumed=false that is logged.
        return false;
    }

    // im 的message接收到后显示到页面.
    @Override
    public void onReceiveMsg(List<IMMessage> messages) {
        // Inside this method, messages is the parameter and shadows the field of the same name.
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }

        // 如果没有当前session的消息，根本不处理
        boolean findOne = false;
        // If no message in the batch belongs to this session, the whole batch is ignored.
        for (IMMessage msg : messages) {
            if (msg != null && SessionId.obtain(msg).equals(sessionId)) {
                findOne = true;
                break;
            }
        }
        if (!findOne) {
            return;
        }

        // Backtrace messages are never displayed. They only widen minMsgId/minTimeStamp and are
        // removed from the caller's list itself. The same list instance is then handed to the
        // main-thread task.
        List<IMMessage> backTraceMsgList = null;
        for (IMMessage msg : messages) {
            if (IMUIMsgUtils.isBacktraceType(msg)) {
                if (backTraceMsgList == null) {
                    backTraceMsgList = new ArrayList<>();
                }
                backTraceMsgList.add(msg);
                this.updateMinMsgIdAndTimestamp(msg);
            }
        }
        // 移除掉
        if (backTraceMsgList != null) {
            messages.removeAll(backTraceMsgList);
            LogUtil.reportLoganWithTag(TAG, "onReceiveMsg：backTraceMsgList.size=" + backTraceMsgList.size() + " minMsgId=" + minMsgId + " minTimeStamp=" + minTimeStamp);
        }

        // 主线程执行
        if (!messages.isEmpty()) {
            ThreadPoolScheduler.getInstance().post(() -> {
                handleReceivedMessages(messages);
            });
        }

        // 日志
        if (CollectionUtils.size(messages) > 0) {
            IMMessage msg = messages.get(0);
            LogUtil.reportLoganWithTag(TAG, "onReceiveMsg：msgID=" + (msg != null ? msg.getMsgId() : 0L));
        } else {
            LogUtil.reportLoganWithTag(TAG, "onReceiveMsg：messages count=0");
        }
    }

    @Override
    public void onStatusChanged(IMMessage message, int code) {
        // Status codes 4, 5, 15 and 16 are dropped before anything is posted or logged.
        if (isIgnoredStatus(code)) {
            return;
        }
        // 主线程执行
        ThreadPoolScheduler.getInstance().post(() -> {
            handleStatusChange(code, message);
        });
        LogUtil.reportLoganWithTag(TAG, "onStatusChanged，msgUuid=" + message.getMsgUuid()
                + " status=" + code);
    }

    @Trace(name = "update_ui", type = TraceType.end)
    @Override
    public void onSuccess(IMMessage msg) {
        // Messages of type -100 go down the delete path and skip both the timeout monitor and the
        // status update.
        if (msg.getMsgType() == -100) {        // 删除远端撤回消息
            onDeleteMsg(0, msg.getMsgUuid());
            return;
        }

        if (sendTimeoutMonitor != null) {
            sendTimeoutMonitor.onMessageSendSuccess(msg);
        }
        // 主线程执行
        ThreadPoolScheduler.getInstance().post(() -> {
            handleSendSuccess(msg);
        });

        LogUtil.reportLoganWithTag(TAG, "onSuccess，msg status:" + msg.getMsgStatus() + " msgUUID=" + msg.getMsgUuid());
    }

    private void reportProgress(double progress, double max, MediaMessage msg) {
        // The percent is progress * 100 / max, truncated by the int cast. For example, progress
        // 512 with max 2048 gives 25. With max 0 the double division gives Infinity, which casts
        // to Integer.MAX_VALUE, or NaN when progress is also 0, which casts to 0.
        int percent = (int) (progress * 100 / max);
        ISessionView view = this.view;
        if (view != null) {
            view.onFileStatusChanged(msg.getMsgUuid(), msg.getUrl(), msg.getFileStatus(), percent);
        }
        LogUtil.reportLoganWithTag(TAG, "onProgress，percent=" + percent + " status:" + msg.getFileStatus());
    }

    // 新收到的消息加入列表后通知页面
    private void handleReceivedMessages(List<IMMessage> list) {
        // The last message and whether it was final are captured before the merge, so they can be
        // compared with the batch afterwards.
        UIMessage lastMessage = getLastMessage();
        boolean lastIsFinal = lastMessage != null && lastMessage.isFinalMessage();
        // Passing false means the new messages are sorted among themselves and then either put at
        // the top or appended, without re-sorting the whole list.
        List<UIMessage> addedList = processReceivedMessages(list, false);
        if (!addedList.isEmpty()) {
            for (UIMessage message : addedList) {
                if (message != null) {
                    message.setExpand(true);
                    if (queryComplete && message.isMusicCard()) {
                        message.setMusicAutoPlayUUID(message.getMsgUuid());
                        LogUtil.logDebug("setMusicAutoPlayUUID: " + message.getMsgUuid());
                    }
                }
            }
        }
        ISessionView view = this.view;
        if (view != null) {
            view.onReceiveMsg(getMessages(), addedList);
            // The second argument is false only when nothing new was added, the batch is one
            // message with the same uuid as the earlier last message, and that last message was
            // already final. In other words, it is false only when the final message that is
            // already shown arrives again.
            if (MessageStateManager.getInstance().hasFinalMsg(list)) {
                boolean sameAsLast = lastMessage != null && list.size() == 1
                        && Objects.equals(lastMessage.getMsgUuid(), list.get(0).getMsgUuid());
                this.view.onReceiveFinalMsg(list, !(addedList.isEmpty() && sameAsLast && lastIsFinal));
            }
        }
    }

    /**
     * 将消息合并到已显示的消息列表
     *
     * @param list            待处理的消息
     * @param removeOldestOne 为 true 时加入后整体重新排序
     * @return 新加入列表的消息
     */
    public final List<UIMessage> processReceivedMessages(final List<IMMessage> list, boolean removeOldestOne) {
        // 排序后，将消息放到待显示消息列表，然后将待显示消息列表刷新到显示列表中，然后回调刷新
        final int size = CollectionUtils.size(list);
        // Each message falls into one of four cases. An unknown uuid from this session becomes a
        // new UIMessage unless its type is -100, and it always updates minMsgId and minTimeStamp.
        // A known uuid of type 12 is replaced. A known uuid of type -100 or status 13 is removed.
        // Any other known uuid only gets its fields copied in by updateExistingMessage.
        List<UIMessage> showedList = null;
        if (size == 0) {
            showedList = Collections.emptyList();
        } else {
            List<UIMessage> willShowedList = new ArrayList<>();
            List<IMMessage> updateMsgList = new ArrayList<>();
            List<UIMessage> deletList = new ArrayList<>();

            UIMessage localMsg = null;
            for (int i = 0; i < size; i++) {
                IMMessage imMsg = list.get(i);
                if (imMsg == null) {
                    continue;
                }
                // For a known uuid this already copies the incoming fields into the stored raw
                // message, before the classification below.
                localMsg = updateExistingMessage(imMsg, false);

               // 说明没有记录
                if (localMsg == null) {
                    // Unknown messages from another session are dropped without touching the
                    // paging ids.
                    if (SessionId.obtain(imMsg).equals(this.sessionId)) {
                        if (imMsg.getMsgType() != -100) {
                            willShowedList.add(createUIMessage(imMsg)); // 无需显示message_type＝-100的消息
                        }
                        updateMinMsgIdAndTimestamp(imMsg);
                    }
                } else if (imMsg.getMsgType() == 12) {
                    updateMsgList.add(imMsg);
                } else if (imMsg.getMsgType() == -100
                        || imMsg.getMsgStatus() == 13) {
                    deletList.add(localMsg);        // 从消息列表中移除
                    LogUtil.reportLoganWithTag(TAG, "消息撤回 msgID=" + localMsg.getMsgID()
                            + " viewType=" + localMsg.getMsgViewType());
                }
            }

            synchronized (messages) {
                // 如果是空的处理
                if (!CollectionUtils.isEmpty(willShowedList)) {
                    int mi = messages.size() - 1;
                    // 列表最底部是本地占位消息时，先删掉
                    if (mi >= 0 && messages.get(mi).isLocalPlaceholder()) {
                        messages.remove(mi);
                    }

                    // When the flag is true, the batch is appended and the whole list is sorted by
                    // UIMessage's compareTo.
                    if (removeOldestOne) {
                        messages.addAll(willShowedList);
                        Collections.sort(messages);
                    } else {
                        Collections.sort(willShowedList); // 升序
                        // 当消息需要插入到顶部的时候，直接加到list的顶部
                        if (!CollectionUtils.isEmpty(messages)
                                && messages.get(0).compareTo(willShowedList.get(willShowedList.size() - 1)) > 0) {
                            messages.addAll(0, willShowedList);
                        } else {
                            messages.addAll(willShowedList);
                        }
                    }
                }

                for (IMMessage msg : updateMsgList) {
                    int index = findIndexByUuid(msg.getMsgUuid());
                    // The index is range-checked because findIndexByUuid returns -1 when the uuid
                    // is no longer shown.
                    if (index < messages.size() && index >= 0) {
                        messages.set(index, createUIMessage(msg));
                    }
                }

                if (!CollectionUtils.isEmpty(deletList)) {
                    // Recalled messages are removed and the view is told while the list lock is
                    // still held.
                    messages.removeAll(deletList);
                    ISessionView view = this.view;
                    if (view != null) {
                        view.onReceiveRecallMsg(deletList, getMessages());
                    }
                }

                // Only the newly added messages get their timestamp flags recomputed.
                updateShowTimestamps(willShowedList);
            }
            showedList = willShowedList;
            // The count callback fires only when additions and removals differ. For example, 3
            // added and 1 removed gives 2, so the new total size is reported. 1 added and 1
            // removed gives 0, so nothing is reported.
            int changedMsgCount = willShowedList.size() - deletList.size();
            if (changedMsgCount != 0) {
                IMUIManager.getInstance().notifyMsgCountChange(messages.size());
            }
        }
        // The result can be empty even for a non-empty input when every message was already shown.
        return showedList;
    }

    public final UIMessage updateExistingMessage(IMMessage msg, boolean removeAndUpdate) {
        synchronized (messages) {
            // The return value is the UIMessage that was shown before the call, or null when the
            // uuid is absent. For type 12 with removeAndUpdate true, the slot gets a fresh
            // UIMessage but the old object is still returned. In every other case the fields are
            // copied into the existing raw message, so the same UIMessage stays in place.
            int position = findIndexByUuid(msg.getMsgUuid());
            if (position >= 0) {
                UIMessage localMsg = messages.get(position);
                if (msg.getMsgType() == 12) {
                    if (removeAndUpdate) {
                        messages.set(position, createUIMessage(msg));
                    }  else {
                        msg.copyTo(localMsg.getRawMsg());
                    }
                } else {
                    msg.copyTo(localMsg.getRawMsg());
                }
                return localMsg;
            }
            return null;
        }
    }

    // 消息接收的callback
    private void handleReceiveList(final List<IMMessage> message, boolean fromServer) {
        // The fromServer flag is not used.
        onReceiveMsg(message);
    }

    // im 的消息发送失败的回调
    private void handleSendFailure(IMMessage message, int code) {
        updateMessageStatus(message, code);
    }

    public final void updateMessageStatus(final IMMessage message, final int code) {
        if (message == null) {
            return;
        }

        // For a shown message, the stored raw message is overwritten only when
        // MessageUtils.shouldMessageStatusChange allows it, but the view is told the code either
        // way.
        UIMessage localMessage = findMessageByUuid(message.getMsgUuid());
        if (localMessage != null) {
            if (MessageUtils.shouldMessageStatusChange(localMessage.getRawMsg(), message)) {
                message.copyTo(localMessage.getRawMsg());
            }
            ISessionView view = this.view;
            if (view != null) {
                view.onUpdateMsgStatus(localMessage, code);
            }
        } else {
            // For a message that is not shown, every code except 0 and 10007 shows an error
            // notification. That includes the -9999 passed by handleStatusChange.
            if (code != 0 && code != 10007) {
                ISessionView view = this.view;
                if (view != null) {
                    ErrorUtils.showErrorNotify(ContextUtils.getActivity(view.getContext()), code);
                }
            }
        }
    }

    public final UIMessage getLastMessage() {
        // Reads the list without taking its lock. The result is null when the list is empty.
        if (messages.isEmpty()) {
            return null;
        }
        return messages.get(messages.size() - 1);
    }

    public final UIMessage findMessageByUuid(String msgUuid) {
        synchronized (messages) {
            int index = findIndexByUuid(msgUuid);
            if (index > -1 && index < messages.size()) {
                return messages.get(index);
            }
            return null;
        }
    }

    // 从列表尾部向前查找消息位置
    public int findIndexByUuid(String msgUuid) {
        // The scan runs from the tail, so recent messages are found first and the last occurrence
        // wins when a uuid appears twice. Callers already inside synchronized(messages) can call
        // this, because Java monitors are reentrant.
        if (TextUtils.isEmpty(msgUuid)) {
            return -1;
        }
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                UIMessage message = messages.get(i);
                if (message != null && TextUtils.equals(message.getMsgUuid(), msgUuid)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public final boolean isIgnoredStatus(int status) {
        return status == 4
                || status == 5
                || status == 15
                || status == 16;
    }

    private void handleStatusChange(int code, IMMessage message) {
        // Only status 3 for this session goes through the merge. Every non-ignored status still
        // reaches the updateMessageStatus call at the end with code -9999.
        if (code == 3
                && SessionId.obtain(message).equals(sessionId)) {
            boolean remove = false;
            UIMessage localMessage = findMessageByUuid(message.getMsgUuid());
            // A shown copy whose status differs from 3 is removed first. processReceivedMessages
            // then treats the message as new and re-sorts the whole list, because remove is passed
            // as the flag. If the shown copy already has status 3, the merge only copies fields in
            // and returns an empty list, so onSendMessageSuccess is not called.
            if (localMessage != null && code != localMessage.getMsgStatus()) {
                synchronized (messages) {
                    messages.remove(localMessage);
                    remove = true;
                }
            }
            List<IMMessage> list = new ArrayList<>();
            list.add(message);
            List<UIMessage> uimessages = processReceivedMessages(list, remove);
            if (CollectionUtils.size(uimessages) > 0) {
                ISessionView view = this.view;
                if (view != null) {
                    view.onSendMessageSuccess(getMessages(), uimessages);
                }
            }
        }
        updateMessageStatus(message, -9999);
    }

    /**
     * 处理消息发送成功回调
     *
     * @param message 会话消息
     */
    private void handleSendSuccess(IMMessage message) {
        // A type 12 message with status 15 swaps in a fresh UIMessage for its slot. Every success
        // then updates the status with code 0, which never triggers the error notification.
        if (message.getMsgType() == 12
                && message.getMsgStatus() == 15) {
             updateExistingMessage(message, true);
        }

        updateMessageStatus(message, 0);
    }

    public UIMessage createUIMessage(IMMessage msg) {
        if (msg == null) {
            return null;
        }

        // A null input gives a null result; otherwise the work is delegated with the flag set to
        // true.
        return IMUIMsgUtils.createUIMessage(msg, true);
    }

    /**
     * 更新查询最小时间点
     */
    public final void updateMinMsgIdAndTimestamp(IMMessage msg) {
        long msgId = msg.getMsgId();
        // An id of 0, or status 4, is mapped to Long.MAX_VALUE, so that message cannot lower
        // minMsgId. For example, with minMsgId 1500, a message with id 1200 lowers it to 1200,
        // while one with id 0 leaves it at 1500.
        if (msg.getMsgStatus() == 4 || msgId == 0) {
            msgId = Long.MAX_VALUE;
        }
        if (msgId < minMsgId) {
            minMsgId = msgId;
        }

        if (msg.getSts() != 0 && (msg.getSts() < minTimeStamp)) {
            minTimeStamp = msg.getSts();
        }
    }

    // 更新消息的时间戳显示
    public final void updateShowTimestamps(List<UIMessage> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (UIMessage msg : list) {
            // 消息是空的
            if (msg == null || msg.getRawMsg() == null) {
                continue;
            }
            // The position comes from the first occurrence in the shown list, and the gap is
            // measured against the entry just before it. That entry may come from the same batch.
            int position = indexOf(msg.getMsgUuid(), true);
            if (position < 0) {
                continue;
            }
            // 在队首(超过5分钟差)
            if (position == 0) {
                // Each message uses its sts when positive and its cts otherwise. The first message
                // in the list is compared with the current time rather than with a neighbour.
                if (System.currentTimeMillis() - (msg.getRawMsg().getSts() >0 ? msg.getRawMsg().getSts() : msg.getRawMsg().getCts())
                        >= 300000L) {
                    msg.setShowTimestamp(true);
                }
                continue;
            }

            UIMessage uiMessage = messages.get(position - 1);
            // 上一条消息
            if (uiMessage == null || uiMessage.getRawMsg() == null) {
                continue;
            }
            // For example, a previous time of 1,000,000 and a current time of 1,250,000 give a gap
            // of 250,000, which is under 300,000, so no timestamp is shown. A current time of
            // 1,300,000 would show one. The flag is only ever set, never cleared.
            long timeGap = (msg.getRawMsg().getSts() > 0 ? msg.getRawMsg().getSts() : msg.getRawMsg().getCts())
                            - (uiMessage.getRawMsg().getSts() > 0 ? uiMessage.getRawMsg().getSts() : uiMessage.getRawMsg().getCts());
            // 距离上一条消息的时差超过5分钟,显示时间戳
            if (timeGap >= 300000L) {
                msg.setShowTimestamp(true);
            }
        }
    }

    /**
     * 查询历史消息
     *
     * @param preType 查询类型
     */
    @Override
    public void queryMessages(int preType) {
        // The page size is 50, and LocalHistoryCallback judges whether the page was full by this
        // same number.
        LocalHistoryCallback localHistoryCallback = new LocalHistoryCallback(preType, 50);
        IMClient.getInstance().queryLocalMessages(sessionId, minTimeStamp, 0, 50, localHistoryCallback);
    }

    public final boolean isInitialMsgIdReached() {
        LogUtil.reportLoganWithTag(TAG, "isInitialMsgIdReached minMsgId = " + minMsgId + ", initialMsgId = " + initialMsgId);
        // With no target (initialMsgId left at -1) the first page is enough; the history callbacks
        // pull page after page only while a target is not reached (false made every open load the
        // whole history). With initialMsgId 800 it becomes true once minMsgId is 799 or lower.
        return initialMsgId <= 0 || minMsgId < initialMsgId;
    }

    private void onPreviousMsgIdResponse(int residue, int preType, BaseResponse response) {
        // A non-null data is cast to PreviousMsgIdResponse.
        Object data = response.data;
        if (data != null) {
            long previousMsgId = ((PreviousMsgIdResponse) data).getPreviousDxMsgId();
            LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息返回previousMsgId = " + previousMsgId);
            if (previousMsgId > 0) {
                // minMsgId is set to one above the returned id. For example, 640 gives 641. The
                // query then starts fresh with times 1, so the repeat guard in queryOnlineHistory
                // does not stop it.
                minMsgId = previousMsgId + 1;
                LogUtil.reportLoganWithTag(TAG, "使用新msgId查询历史消息 minMsgId = " + minMsgId);

                queryOnlineHistory(residue, preType, 1, 0);
            } else {
                ISessionView view = getView();
                if (view != null) {
                    // A non-positive id ends paging with an empty result whose hasMore and
                    // complete flags are both true.
                    view.onQueryMsgResult(new ArrayList<>(), preType, preType, true, true);
                }
            }
        } else {
            // With no data the view gets an empty result.
            LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息失败 response.data 为空");
            ISessionView view = getView();
            if (view != null) {
                view.onQueryMsgResult(new ArrayList<>(), preType, preType, true, true);
            }
        }
    }

    private void onPreviousMsgIdError(int preType, Throwable throwable) {
        LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息失败 error = " + throwable);
        ISessionView view = getView();
        if (view != null) {
            view.onQueryMsgResult(new ArrayList<>(), preType, preType, true, true);
        }
    }

    /**
     * 在线拉去历史消息,用来补充数据
     */
    public final void queryOnlineHistory(int residue, int preType, int times, long oldMsgId) {
        // The callback records the minMsgId at the moment the query is issued, and a retry passes
        // that value back as oldMsgId.
        OnlineHistoryCallback callback = new OnlineHistoryCallback(preType, residue, times, minMsgId);
        if (hasMoreMessage) {
            // A retry (times above 1) is skipped silently when minMsgId has not moved since the
            // previous query, because it would repeat the same request. For example, if the
            // previous query was at 900 and minMsgId is still 900 on the second attempt, nothing
            // is sent.
            if (oldMsgId == minMsgId && times != 1) {
                LogUtil.reportLoganWithTag(TAG, "queryOnlineHistory oldMsgId=" + oldMsgId + " times=" + times);
                return;
            }

            LogUtil.reportLoganWithTag(TAG, "queryOnlineHistory，msgId = " + minMsgId);
            IMClient.getInstance().queryHistoryMessages(sessionId, minMsgId, 0, 50, false, callback);
        } else {
            // With no more history, the callback is driven directly with a null list and false, so
            // handleHistoryResult still runs and can finish the query for the view.
            callback.onSuccess(sessionId, null, false);
        }
    }


    // 向服务查询撤回消息之前未被撤回的消息 同时也需要更新minMsgId
    public final void queryPreviousMessage(int residue, int preType) {
        LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息 preType = " + preType + ", residue = " + residue + ", minMsgId = " + minMsgId);
        String agentId = null;

        // 获取agentId
        if (getView() != null && getView().getAgentInfo() != null) {
            agentId = getView().getAgentInfo().agentId;
        }
        // 参数不合法
        if (minMsgId <= 0 || TextUtils.isEmpty(agentId)) {
            LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息失败, 参数不合法 minMsgId = " + minMsgId + ", agentId = " + agentId);
            return;
        }

        // The response is delivered on the Android main thread through RxJava's observeOn, so the
        // handlers can touch the view directly.
        BusinessApiService.getInstance().apis.getPreviousByMsgId(minMsgId, agentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onPreviousMsgIdResponse(residue, preType, response), e -> onPreviousMsgIdError(preType, e));
    }

    // 根据首条消息扩展中的 previousDxMsgId 更新 minMsgId
    public final void tryUpdateMinMsgId() {
        // Works on the first shown message, read outside the list lock. Messages that
        // AgentMessageFactory excludes are skipped.
        List<UIMessage> messages = getMessages();
        if (!messages.isEmpty() && messages.get(0) != null) {
            UIMessage message = messages.get(0);
            if (AgentMessageFactory.isExcludedMessage(message.getRawMsg())) {
                return;
            }
            String extension = message.getExtension();
            if (!TextUtils.isEmpty(extension) && extension.contains("previousDxMsgId")) {
                try {
                    long oldMinMsgId = minMsgId;
                    JSONObject jsonObject = new JSONObject(extension);
                    long previousDxMsgId = jsonObject.optLong("previousDxMsgId", -1);
                    // Only a previousDxMsgId below the current minimum moves it, to that value
                    // plus one. For example, with minMsgId 1000 and previousDxMsgId 950 the result
                    // is 951, while 1200 leaves it at 1000. A JSON parse error is logged and
                    // leaves minMsgId unchanged.
                    if (previousDxMsgId != -1 && previousDxMsgId < minMsgId) {
                        minMsgId = previousDxMsgId + 1;
                    }
                    LogUtil.reportLoganWithTag(TAG, "tryUpdateMinMsgId oldMinMsgId = " + oldMinMsgId + ", previousDxMsgId = " + previousDxMsgId + ", newMinMsgId = " + minMsgId);
                } catch (Exception e) {
                    LogUtil.logDebug("previousDxMsgId exception: " + e);
                }
            }
        }
    }

    public void setTargetMsgId(long msgId) {
        // Read by isInitialMsgIdReached during paging, so it takes effect for queries whose
        // callbacks run after this call.
        initialMsgId = msgId;
    }

    public List<UIMessage> getMessages() {
        return messages;
    }

    @Override
    public List<UIMessage> getMessageList() {
        return messages;
    }

    @Override
    public ISessionView getView() {
        return view;
    }

    @Override
    public void onProgress(MessageSendInfo msg, double progress, double max) {
        ThreadPoolScheduler.getInstance().post(() -> {
            // The cast requires msg to be a MediaMessage; any other MessageSendInfo would throw
            // ClassCastException inside the posted task.
            reportProgress(progress, max, (MediaMessage) msg);
        });
    }

    /**
     * 本地查询历史消息
     */
    public class LocalHistoryCallback extends IMClient.ResultCallback<List<IMMessage>> {

        /**
         * The number of messages wanted from the local page. It is compared with how many messages
         * were newly shown, not with how many were returned.
         */
        public final int pageSize;
        public final int queryType;

        public LocalHistoryCallback(int queryType, int pageSize) {
            this.pageSize = pageSize;
            this.queryType = queryType;
        }

        @Trace(name = "local_msg_show", type = TraceType.end)
        @Override
        public void onResult(List<IMMessage> list) {
            ThreadPoolScheduler.getInstance().post(() -> {
                handleLocalHistory(list);
            });
            LogUtil.reportLoganWithTag("BanbanSessionPresenter", "LocalHistory，size = " + CollectionUtils.size(list) + " queryType = " + queryType);
        }

        private void handleLocalHistory(List<IMMessage> list) {
            // Query type 3 passes true, so the local page is appended and the whole list is
            // re-sorted. Other types use the top-or-append path.
            boolean isLocalInitial = queryType == 3;
            List<UIMessage> showMsg = processMessagesOf(SessionPresenter.this, list, isLocalInitial);
            if (view !=null) {
                int msgSize = CollectionUtils.size(showMsg);
                // Enough is judged from newly added messages. For example, if 50 come back but 10
                // were already shown, 40 is below 50, so an online query asks for the remaining
                // 10.
                boolean getEnoughMsg = msgSize >= pageSize;
                // The hasMore flag is always true at the local stage. Completion requires a full
                // page and a reached target.
                viewOf(SessionPresenter.this).onQueryMsgResult(showMsg, queryType, queryType, true, getEnoughMsg && isInitialMsgIdReached());
                if (getEnoughMsg) {
                    setQueryCompleteOf(SessionPresenter.this, true);
                    if (!isInitialMsgIdReached()) {
                        tryUpdateMinMsgIdOf(SessionPresenter.this);
                        // A full page whose target is still ahead starts a fresh online round of
                        // 50 with times 1.
                        queryOnlineHistoryOf(SessionPresenter.this, 50, queryType, 1, minMsgIdOf(SessionPresenter.this));
                    }
                } else {
                    tryUpdateMinMsgIdOf(SessionPresenter.this);
                    queryOnlineHistoryOf(SessionPresenter.this, pageSize - msgSize, queryType, 1, minMsgIdOf(SessionPresenter.this));
                }
            }
        }
    }


    /**
     * One instance exists per online query and carries that query's parameters. residue is how
     * many messages are still wanted, times is the attempt count starting at 1, and paramMsgId is
     * minMsgId as it was when the query was issued.
     */
    public class OnlineHistoryCallback implements HistoryController.HistoryMessageCallback {
        // 最大补拉次数
        public final long maxQueryTimes = AppConfigManager.getMaxTimesQueryMessageHistory();
        public final int preType;
        public final int residue;
        public final int times;  // 查询次数
        public final long paramMsgId;

        public OnlineHistoryCallback(int preType, int residue, int times, long paramMsgId) {
            this.residue = residue;
            this.times = times;
            this.preType = preType;
            this.paramMsgId = paramMsgId;
        }

        @Trace(name = "load_history_end", type = TraceType.end)
        @Override
        public void onSuccess(SessionId sessionId, List<IMMessage> list, boolean bHasMore) {
            // hasMoreMessage is updated on the calling thread, before the result is posted.
            setHasMoreMessageOf(SessionPresenter.this, bHasMore);
            dispatchHistoryResult(0, list);
        }

        @Trace(name = "load_history_end", type = TraceType.end)
        @Override
        public void onFailure(@TraceStatus int code, String desc) {
            // A failure is handled with a null list, so nothing is added. Because code is
            // non-zero, no retry follows. The view is only updated if hasMoreMessage is already
            // false.
            dispatchHistoryResult(code, null);
            LogUtil.reportLoganWithTag("BanbanSessionPresenter", "OnlineHistory onFailure，code = " + code + "," + desc);
        }

        public final void dispatchHistoryResult(int code, List<IMMessage> list) {
            // 主线程执行
            ThreadPoolScheduler.getInstance().post(() -> {
                handleHistoryResult(list, code);
            });
        }

        /**
         * 处理在线历史消息查询结果
         *
         * @param messages 会话消息
         */
        private void handleHistoryResult(List<IMMessage> messages, int code) {
            if (SessionPresenter.this.viewOf(SessionPresenter.this) == null) {
                return;
            }
            // Passing true appends the page and re-sorts the whole list.
            List<UIMessage> addMsgs = processMessagesOf(SessionPresenter.this, messages, true);
            int addSize = CollectionUtils.size(addMsgs);
            int size = CollectionUtils.size(messages);
            // 获取到了足够的消息
            boolean getEnoughMsg = residue <= addSize;
            // This reads as (enough and target reached) or no more history. For example, with
            // residue 20 and 15 added, enough is false, so completion depends only on
            // hasMoreMessage.
            boolean isQueryComplete = getEnoughMsg && isInitialReached(SessionPresenter.this) || !hasMoreOf(SessionPresenter.this);

            // When nothing was added and more history exists, the view is not told, and any retry
            // below carries the request on.
            if (addSize > 0 || !hasMoreOf(SessionPresenter.this)) {
                if (isQueryComplete) {
                    setQueryCompleteOf(SessionPresenter.this, true);
                }
                SessionPresenter.this.viewOf(SessionPresenter.this).onQueryMsgResult(addMsgs, 4, preType, hasMoreOf(SessionPresenter.this), isQueryComplete);
            }

            LogUtil.reportLoganWithTag(TAG, "OnlineHistory，size = " + size + ", addSize = " + addSize + ", getEnoughMsg = " + getEnoughMsg
            + ", hasMoreMessage = " + hasMoreOf(SessionPresenter.this) + ", isQueryComplete = " + isQueryComplete);

            // Retries happen only after a successful response, while more history exists, and only
            // for preType 1 or 2.
            if (code == 0 && hasMoreOf(SessionPresenter.this)) {
                if (this.preType == 1 || this.preType == 2) {
                    if (getEnoughMsg) {
                        if (!isInitialReached(SessionPresenter.this)) {
                            LogUtil.reportLoganWithTag(TAG, "补拉数据 preType=" + this.preType + ", times = " + times
                                        + ", paramMsgId = " + paramMsgId + ", residue = " + residue);
                            tryUpdateMinMsgIdOf(SessionPresenter.this);
                            // A page that was enough but has not reached the target starts a new
                            // round of 50 with times reset to 1.
                            queryOnlineHistoryOf(SessionPresenter.this, 50, this.preType, 1, paramMsgId);
                        }
                    } else if (times <= maxQueryTimes) {
                        LogUtil.reportLoganWithTag(TAG, "补拉数据 preType=" + this.preType + ", times = " + times
                                + ", paramMsgId=" + paramMsgId + ", residue = " + residue);
                        tryUpdateMinMsgIdOf(SessionPresenter.this);
                        // For example, residue 50 with 30 added at times 1 retries for 20 at times
                        // 2. With a maximum of 3, attempts with times 1 to 3 can each retry, so
                        // the attempt with times 4 is the last online query before the fallback
                        // below.
                        queryOnlineHistoryOf(SessionPresenter.this, residue - addSize, this.preType, times + 1, paramMsgId);
                    } else {
                        LogUtil.reportLoganWithTag(TAG, "到达补拉次数上限 preType = "
                                + this.preType + ", times = " + times
                                + ", paramMsgId = " + paramMsgId + ", residue = " + residue);
                        // 查询上一条未被撤回的消息
                        queryPreviousOf(SessionPresenter.this, residue, this.preType);
                    }

                }
            }
        }
    }

    /**
     * These static accessors forward to the given presenter's members, and the inner callbacks
     * call them with SessionPresenter.this. processMessagesOf returns a raw List, which callers
     * assign unchecked to List<UIMessage>.
     */
    public static List processMessagesOf(SessionPresenter p, List<IMMessage> list, boolean isBegin) {
        return p.processReceivedMessages(list, isBegin);
    }

    public static ISessionView viewOf(SessionPresenter p) {
        return p.view;
    }

    public static boolean isInitialReached(SessionPresenter p) {
       return p.isInitialMsgIdReached();
    }

    /**
     * Returns the value it stored, so a call can be used inline.
     */
    public static boolean setQueryCompleteOf(SessionPresenter p, boolean value) {
        p.queryComplete = value;
        return value;
    }

    public static void tryUpdateMinMsgIdOf(SessionPresenter p) {
        p.tryUpdateMinMsgId();
    }

    public static long minMsgIdOf(SessionPresenter p) {
        return p.minMsgId;
    }

    public static void queryOnlineHistoryOf(SessionPresenter p, int residue, int preType, int times, long paramMsgId) {
        p.queryOnlineHistory(residue, preType, times, paramMsgId);
    }

    public static boolean hasMoreOf(SessionPresenter p) {
        return p.hasMoreMessage;
    }

    public static boolean setHasMoreMessageOf(SessionPresenter p, boolean value) {
        p.hasMoreMessage = value;
        return value;
    }

    public static void queryPreviousOf(SessionPresenter p, int residue, int preType) {
        p.queryPreviousMessage(residue, preType);
    }
}
