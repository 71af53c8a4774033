/*
 * Keeps the in-memory message list of one chat session and pushes its changes to an attached view.
 * attach registers this object for incoming messages, database state, media downloads, message
 * processing and send state, and destroy removes those registrations. History loading first reads
 * a local page through LocalHistoryCallback. When that page adds fewer than a page of new
 * messages, OnlineHistoryCallback fetches online pages that walk minMsgId backward, and once its
 * retry cap is reached it asks a business API for an earlier message id. Incoming, sent, failed,
 * deleted and status-changed messages are merged through buildUiMessages, updateExistingMessage
 * and refreshMessageStatus, mostly as work posted to ThreadScheduler, with access to the shared
 * messages list synchronized on the list itself.
 */
package com.sankuai.xm.imui.session.presenter;

import android.text.TextUtils;

import com.meituan.like.android.R;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.monitor.SendMsgTimeoutMonitor;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.sankuai.xm.base.db.DBState;
import com.sankuai.xm.base.db.DBStateChangeListener;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.trace.TraceType;
import com.sankuai.xm.base.trace.annotation.Trace;
import com.sankuai.xm.base.trace.annotation.TraceStatus;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * One instance is the presenter and also the processing, send-state and database listener, so
 * attach can register this object with several managers; loadHistory and the send-state
 * registration both read the sessionId that attach stores.
 */
public class SessionPresenter2 implements ISessionPresenter, IMsgProcessListener, IMsgSendStateListener, DBStateChangeListener {
    public SessionId sessionId;
    public ISessionView view;
    /**
     * destroy never resets this flag, so after the first attach every later attach runs destroy
     * before re-registering.
     */
    public boolean attached = false;

    public com.sankuai.xm.base.service.ListenerService serviceProvider;
    /**
     * Registered under the session channel key; destroy sets it to null so the next attach
     * registers a fresh one.
     */
    public IMClient.ReceiveMessageListener receiveMessageListener;

    /**
     * Only ever set to true here, by a history page that comes back full or complete; showMessages
     * enables music auto-play only after that.
     */
    public boolean historyComplete = false;
    /**
     * A random key per presenter instance, used both to register and to unregister the
     * message-process listener.
     */
    public final String listenerKey = UUID.randomUUID().toString();
    public MediaDownloadListener mediaDownloadListener;

    public SessionPresenter2() {
    }

    @Override
    public void loadHistory(int queryType) {
        // minTimeStamp starts at Long.MAX_VALUE and only decreases through updateMinCursor, so
        // each call passes the oldest sts merged so far; queryType travels inside the callback to
        // choose the merge order.
        IMClient.getInstance().queryLocalMessages(sessionId, minTimeStamp, 0, LOCAL_PAGE_SIZE,
                new LocalHistoryCallback(queryType, LOCAL_PAGE_SIZE));
    }

    @Override
    public ISessionView getView() {
        return view;
    }

    @Override
    public void destroy() {
        // serviceProvider is assigned only in attach, and a non-null receiveMessageListener means
        // attach has run, so the removal uses the same channel key that the add used.
        if (receiveMessageListener != null && sessionId != null) {
            serviceProvider.forType(IMClient.ReceiveMessageListener.class).forKey(sessionId.getChannel())
                    .remove(receiveMessageListener);
            receiveMessageListener = null;
        }
        if (sendTimeoutMonitor != null) {
            // With the monitor set to null, the send callbacks that run after destroy skip
            // monitoring, because each of them checks for null.
            sendTimeoutMonitor.onSessionEnd();
            sendTimeoutMonitor = null;
        }
        // Work posted before destroy checks view or viewOf for null, so a task that runs later
        // drops its UI update.
        view = null;
        DBProxy.getInstance().unregisterStateChangeListener(this);
        if (mediaDownloadListener != null) {
            IMClient.getInstance().unregisterMediaListener(mediaDownloadListener);
        }
        ListenerStatusManager.getInstance().unregisterMsgProcessListener(listenerKey);
        if (sessionId != null) {
            // Uses the same sessionId.getKey() key as the addMsgSendStateListener call in attach.
            ListenerStatusManager.getInstance().removeMsgSendStateListener(sessionId.getKey(), this);
        }
    }

    @Override
    public void attach(ISessionView view, SessionId sessionId) {
        // Re-attaching first runs destroy, so the previous session's listeners are removed using
        // the old sessionId. destroy clears sendTimeoutMonitor and attach recreates it; every use
        // checks for null.
        if (attached) {
            destroy();
        }
        attached = true;
        // The field initializer already creates a monitor, so the first attach keeps that one; a
        // re-attach after destroy builds a new one.
        if (sendTimeoutMonitor == null) {
            sendTimeoutMonitor = new SendMsgTimeoutMonitor();
        }
        this.view = view;
        this.sessionId = sessionId;
        // Fetched again on every attach; destroy relies on this reference to remove the receive
        // listener.
        serviceProvider = ServiceManager.getService(com.sankuai.xm.base.service.ListenerService.class);
        // The view's context is passed to withContext, so registration needs a non-null view as
        // well as a sessionId.
        if (receiveMessageListener == null && this.view != null && sessionId != null) {
            // Adapts the two-argument receive callback to onReceiveList, which drops the second
            // argument.
            receiveMessageListener = this::onReceiveList;
            serviceProvider.forType(IMClient.ReceiveMessageListener.class).forKey(sessionId.getChannel())
                    .withContext(this.view.getContext())
                    .add(receiveMessageListener);
        }
        DBProxy.getInstance().registerStateChangeListener(this);
        // A new download listener is created on every attach; destroy unregisters the previous one
        // before that.
        mediaDownloadListener = new MediaDownloadListener(this);
        IMClient.getInstance().registerMediaListener(mediaDownloadListener);
        ListenerStatusManager.getInstance().registerMsgProcessListener(listenerKey, this);
        ListenerStatusManager.getInstance().addMsgSendStateListener(sessionId.getKey(), this);
    }

    @Override
    public List<UIMessage> getMessages() {
        // Returns the live list rather than a copy; the code here locks on this same list when it
        // changes it.
        return messages;
    }

    /*将后台获取的消息转换，把已经存在的和未存在的分别存入*/
    public final List<UIMessage> buildUiMessages(List<IMMessage> messages, boolean ascend) {
        // Returns only the UI messages newly added to the list; updates and deletions are applied
        // in place. Example: input [A already shown, B new in this session, C from another
        // session] copies A's data into its existing entry, adds B, ignores C and returns [B].
        int size = com.sankuai.xm.base.util.CollectionUtils.size(messages);
        if (size == 0) {
            return Collections.emptyList();
        }

        List<UIMessage> addList = new ArrayList<>();
        List<IMMessage> updateMsgs = new ArrayList<>();
        List<UIMessage> deleteList = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            IMMessage msg = messages.get(i);
            if (msg != null) {
                // 1 message Always update process status
                UIMessage uiMessage = updateExistingMessage(msg, false);
                if (uiMessage == null) {
                    // Messages from another session are never added and do not move the cursors.
                    if (SessionId.obtain(msg).equals(sessionId)) {
                        // Type -100 is never added as a new entry, but it still moves the history
                        // cursors.
                        if (msg.getMsgType() != -100) {
                            uiMessage = createUIMessage(msg);
                            addList.add(uiMessage);
                        }
                        updateMinCursor(msg);
                    }
                } else {  // 3 if message exist in ui message list
                    // Existing entries of type 12 are queued and rebuilt later inside the locked
                    // block, so the list slot gets a new UIMessage.
                    if (msg.getMsgType() == 12) {
                        updateMsgs.add(msg);
                    } else if ((msg.getMsgType() == -100 || msg.getMsgStatus() == 13)) {
                        deleteList.add(uiMessage);
                        LogUtil.reportLoganWithTag(TAG, "消息撤回 msgID=" + uiMessage.getMsgID() + " viewType=" + uiMessage.getMsgViewType());
                    }
                }
            }
        }

        // All list changes below happen under the lock on the list, the same lock that indexOfUuid
        // takes.
        synchronized (this.messages) {
            if (!com.sankuai.xm.base.util.CollectionUtils.isEmpty(addList)) {
                int size1 = this.messages.size();
                // Only the last entry is checked: a trailing local placeholder is dropped before
                // real messages arrive.
                int pos = size1 - 1;
                if (pos >= 0) {
                    UIMessage uiMsg = this.messages.get(pos);
                    if (uiMsg.isLocalPlaceholder()) {
                        this.messages.remove(pos);
                    }
                }
                // The ascending path appends the batch and then sorts the whole list using
                // UIMessage's compareTo.
                if (ascend) {
                    this.messages.addAll(addList);
                    Collections.sort(this.messages);
                } else {
                    // The batch is sorted, then prepended only when its last element orders before
                    // the list's first one; otherwise it is appended without resorting. Example
                    // with order keys: list [10,20] plus batch [7,5] sorts to [5,7] and gives
                    // [5,7,10,20]; batch [15,30] gives [10,20,15,30].
                    Collections.sort(addList);
                    if (!com.sankuai.xm.base.util.CollectionUtils.isEmpty(this.messages) && this.messages.get(0).compareTo(addList.get(addList.size() - 1)) > 0) {
                        this.messages.addAll(0, addList);
                    } else {
                        this.messages.addAll(addList);
                    }
                }
            }
            for (IMMessage msg : updateMsgs) {
                // The index is looked up again at this point, and the bounds check skips a uuid
                // that is no longer present.
                int i = indexOfUuid(msg.getMsgUuid());
                if (i < this.messages.size() && i >= 0) {
                    this.messages.set(i, createUIMessage(msg));
                }
            }
            if (!com.sankuai.xm.base.util.CollectionUtils.isEmpty(deleteList)) {
                // deleteList holds the very instances taken from this list, so removeAll matches
                // those entries.
                this.messages.removeAll(deleteList);
                if (view != null) {
                    view.onMessagesDeleted(deleteList, getMessages());
                }
            }
        }
        // Only the net count is reported. Example: 2 adds and 2 deletes give 0, so no count
        // notification is sent, and rebuilt type-12 entries never trigger one.
        int messageCountChange = addList.size() - deleteList.size();
        if (messageCountChange != 0) {
            IMUIManager.getInstance().notifyMsgCountChange(this.messages.size());
        }
        return addList;
    }

    /**
     * The same size serves as the local page size and as the online page size in
     * queryOnlineHistory.
     */
    private static final int LOCAL_PAGE_SIZE = 50;
    private static final String TAG = "SessionPresenter";
    /**
     * Created at construction, then replaced or cleared by attach and destroy; every use checks
     * for null.
     */
    public SendMsgTimeoutMonitor sendTimeoutMonitor = new SendMsgTimeoutMonitor();
    public final List<UIMessage> messages = new ArrayList<>();
    /**
     * Both cursors start at Long.MAX_VALUE, so the first real value seen lowers them.
     */
    public long minTimeStamp = Long.MAX_VALUE;
    public long minMsgId = Long.MAX_VALUE;
    /**
     * Holds the last flag passed to the online onSuccess; once it is false, queryOnlineHistory
     * answers locally without a network call.
     */
    public boolean canQueryOnline = true;

    /**
     * Looks the uuid up from the end of the list. If the uuid is absent it returns null and
     * changes nothing. Otherwise it copies the data into the existing raw message, so the view
     * keeps the same UIMessage instance, unless the message is type 12 and replaceIfMedia is set,
     * in which case the slot gets a newly built UIMessage.
     */
    public final UIMessage updateExistingMessage(IMMessage msg, boolean replaceIfMedia) {
        synchronized (this.messages) {
            int i = indexOfUuid(msg.getMsgUuid());
            if (i >= 0) {
                UIMessage uiMessage = this.messages.get(i);
                if (msg.getMsgType() == 12) {
                    if (replaceIfMedia) {
                        this.messages.set(i, createUIMessage(msg));
                    } else {
                        msg.copyTo(uiMessage.getRawMsg());
                    }
                } else {
                    msg.copyTo(uiMessage.getRawMsg());
                }
                return uiMessage;
            }
        }
        return null;
    }

    public final UIMessage getLastMessage() {
        // Returns null for an empty list, which showMessages treats as having no previous last
        // message.
        if (messages.isEmpty()) {
            return null;
        }
        return messages.get(messages.size() - 1);
    }

    /**
     * onStatusChanged ignores these four status values and handles every other value.
     */
    public final boolean isFinalStatus(int statusChanged) {
        return statusChanged == 4 || statusChanged == 5
                || statusChanged == 15 || statusChanged == 16;
    }

    /**
     * Null maps to null; otherwise it delegates to IMUIMsgUtils with the false flag.
     */
    public UIMessage createUIMessage(final IMMessage message) {
        if (message == null) {
            return null;
        }
        return IMUIMsgUtils.createUIMessage(message, false);
    }

    /**
     * Created by loadHistory with LOCAL_PAGE_SIZE; it decides from the number of newly added
     * messages whether an online query must fill the rest of the page.
     */
    public class LocalHistoryCallback extends IMClient.ResultCallback<List<IMMessage>> {
        public final int pageSize;
        public final int queryType;

        public LocalHistoryCallback(int queryType, int pageSize) {
            this.pageSize = pageSize;
            this.queryType = queryType;
        }

        @Override
        @Trace(name = "local_msg_show", type = TraceType.end)
        public void onResult(List<IMMessage> imMessages) {
            // The merge and the view calls are posted to ThreadScheduler rather than run inside
            // onResult; the log line below runs first.
            com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> {
                // queryType 3 merges ascending, appending and resorting the whole list; other
                // types take the sorted prepend-or-append path.
                boolean append = queryType == 3;
                // size counts the newly added UI messages, not the raw results. Example: 50 local
                // results of which 5 are already shown give size 45, which is below 50, so 5 more
                // are requested online.
                List<UIMessage> uiMessageList = convertMessagesOf(SessionPresenter2.this, imMessages, append);
                if (viewOf(SessionPresenter2.this) != null) {
                    int size = com.sankuai.xm.base.util.CollectionUtils.size(uiMessageList);
                    boolean queryComplete = false;
                    // The page counts as complete when at least pageSize new messages were added.
                    if (size >= pageSize) {
                        queryComplete = true;
                    }
                    viewOf(SessionPresenter2.this).onHistoryLoaded(uiMessageList,
                            queryType, queryType, true, queryComplete);
                    if (queryComplete) {
                        setHistoryComplete(SessionPresenter2.this, true);
                    } else {
                        // Before the online query, minMsgId is lowered from the oldest entry's
                        // previousDxMsgId; the current minMsgId is passed as oldMsgId with times
                        // 1, so the first online request is always sent.
                        updateMinMsgIdOf(SessionPresenter2.this);
                        queryOnlineHistoryOf(SessionPresenter2.this, pageSize - size, queryType, 1,
                                getMinMsgIdOf(SessionPresenter2.this));
                    }
                }
            });
            // Logs the raw result count, which can differ from the number of messages added.
            LogUtil.reportLoganWithTag(TAG, "LocalHistory，size = " + com.sankuai.xm.base.util.CollectionUtils.size(imMessages)
                    + " queryType = " + queryType);
        }
    }

    /**
     * One instance per online request: residue is how many messages are still wanted, times is the
     * attempt number starting at 1, and paramMsgId is the minMsgId at the moment the request was
     * built.
     */
    public class OnlineHistoryCallback implements HistoryController.HistoryMessageCallback {

        public final int residue;
        public final int times;
        public final int preType;
        public final long paramMsgId;
        /**
         * The retry cap is read from app config each time a callback is constructed.
         */
        public final long maxQueryTimes = AppConfigManager.getMaxTimesQueryMessageHistory();

        public OnlineHistoryCallback(int preType, int residue, int times, long paramMsgId) {
            this.residue = residue;
            this.times = times;
            this.preType = preType;
            this.paramMsgId = paramMsgId;
        }

        public final void postHistoryResult(int code, List<IMMessage> imMessages) {
            // Success and failure both end here; a failure passes null, which buildUiMessages
            // turns into an empty list.
            com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> handleOnlineHistory(imMessages, code));
        }

        private void handleOnlineHistory(List<IMMessage> imMessages, int code) {
            // With no view attached, the results are dropped before they are merged into the list.
            if (viewOf(SessionPresenter2.this) == null) {
                return;
            }
            List<UIMessage> uiMessageList = convertMessagesOf(SessionPresenter2.this, imMessages, true);
            int uiMessageCount = com.sankuai.xm.base.util.CollectionUtils.size(uiMessageList);
            int msgCount = com.sankuai.xm.base.util.CollectionUtils.size(imMessages);
            boolean queryComplete = true;
            // The result is incomplete only while fewer messages were added than residue and the
            // server still allows online queries. Example: residue 10 with 4 added leaves 6 to
            // fetch.
            if (residue > uiMessageCount && isCanQueryOnline(SessionPresenter2.this)) {
                //还未补充完整
                queryComplete = false;
            }
            //对没有新增消息的返回结果不进行后续逻辑操作
            if (uiMessageCount > 0 || !isCanQueryOnline(SessionPresenter2.this)) {
                // canQueryOnline false，需要根据是否 ACK 设置 HistoryComplete
                if (queryComplete) {
                    // When canQueryOnline is false, queryComplete stays true, so history is marked
                    // complete even though fewer messages than residue were added.
                    setHistoryComplete(SessionPresenter2.this, true);
                }
                //显示在线补拉的消息
                viewOf(SessionPresenter2.this).onHistoryLoaded(uiMessageList,
                        4, preType,
                        isCanQueryOnline(SessionPresenter2.this), queryComplete);
            }
            // Logs both the raw count and the added count; a page made of duplicates shows a size
            // greater than 0 with addSize=0.
            LogUtil.reportLoganWithTag(TAG, "OnlineHistory，size = " + msgCount + " addSize=" + uiMessageCount
                    + " isQueryComplete=" + queryComplete);
            // Follow-up queries happen only when the result code is 0 and online queries are still
            // allowed.
            if (code == 0 && isCanQueryOnline(SessionPresenter2.this)) {
                //后台有数据，并没有补拉完
                if (!queryComplete && (preType == 1
                        || preType == 2)) {
                    // times starts at 1, so with a cap of 3, responses to attempts 1 to 3 each
                    // send another request, and attempt 4's response switches to
                    // queryPreviousMsgId.
                    if (times <= maxQueryTimes) {
                        //补拉次数未达到上限，继续补拉
                        LogUtil.reportLoganWithTag(TAG, "补拉数据 preType=" + preType + " times=" + times +
                                " paramMsgId=" + paramMsgId + " residue=" + residue);
                        // Lowers minMsgId from the oldest entry's previousDxMsgId before the next
                        // request.
                        updateMinMsgIdOf(SessionPresenter2.this);
                        // Passing paramMsgId as oldMsgId lets queryOnlineHistory skip the request
                        // when minMsgId has not moved since this request, which ends the retry
                        // chain.
                        queryOnlineHistoryOf(SessionPresenter2.this, residue - uiMessageCount, preType, times + 1, paramMsgId);
                    } else {
                        //拉取的条数没达到，但是达到拉取次数上限了，就查询最后一条消息id，进行补充，更新minMsgId.
                        LogUtil.reportLoganWithTag(TAG, "到达补拉次数上限 preType=" + preType + " times=" + times +
                                " paramMsgId=" + paramMsgId + " residue=" + residue);
                        // Passes the full residue, not residue minus the messages added in this
                        // response.
                        queryPreviousOf(SessionPresenter2.this, residue, preType);
                    }
                }
            }
        }

        @Override
        @Trace(name = "load_history_end", type = TraceType.end)
        public void onFailure(@TraceStatus int i, String s) {
            // The error code goes to postHistoryResult, so only a 0 code can lead to further
            // requests.
            postHistoryResult(i, null);
            LogUtil.reportLoganWithTag(TAG, "OnlineHistory onFailure，code = " + i + "," + s);
        }

        @Override
        @Trace(name = "load_history_end", type = TraceType.end)
        public void onSuccess(SessionId sessionId, List<IMMessage> imMessages, boolean b) {
            // The server's more-data flag is stored before the result is posted, so
            // handleOnlineHistory reads the updated value.
            setCanQueryOnline(SessionPresenter2.this, b);
            postHistoryResult(0, imMessages);
        }
    }

    /**
     * Adapter for the receive listener; the scroll flag is not used.
     */
    private void onReceiveList(List<IMMessage> msgList, boolean checkScroll) {
        onReceiveMsg(msgList);
    }

    /**
     * Checks the view again because destroy may clear it after the task is posted.
     */
    private void dispatchDbChanged(DBState event) {
        if (view != null) {
            view.onDBStateChanged(event);
        }
    }

    @Override
    public void onChanged(String name, DBState event) {
        // The database event reaches the view only through a task posted to ThreadScheduler.
        if (view != null) {
            com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> dispatchDbChanged(event));
        }
    }

    /**
     * An id of 0 or status 4 counts as Long.MAX_VALUE, so such a message never lowers minMsgId,
     * and an sts of 0 is ignored. Example: id 500 with any other status lowers a minMsgId of 900
     * to 500.
     */
    public final void updateMinCursor(IMMessage msg) {
        long msgId = msg.getMsgId();
        if (msg.getMsgStatus() == 4 || msgId == 0) {
            msgId = Long.MAX_VALUE;
        }
        if (msgId < minMsgId) {
            minMsgId = msgId;
        }
        if (msg.getSts() != 0 && msg.getSts() < minTimeStamp) {
            minTimeStamp = msg.getSts();
        }
    }

    /**
     * Runs under the list lock; with no view nothing is removed, and a uuid that is not found
     * shows a failure toast.
     */
    private void removeMessageByUuid(final String msgUuid) {
        synchronized (messages) {
            if (view == null) {
                return;
            }
            int index = indexOfUuid(msgUuid);
            if (index >= 0 ) {
                UIMessage uiMessage = messages.remove(index);
                view.onMessageRemoved(uiMessage, index);
            } else {
                ToastUtils.showToast(view.getContext(), R.string.xm_sdk_session_msg_delete_message_failed);
            }
        }
    }

    /**
     * A null or empty uuid gives -1. The scan runs from the end, so with duplicate uuids the last
     * index wins.
     */
    public int indexOfUuid(String msgUuid) {
        if (TextUtils.isEmpty(msgUuid)) {
            return -1;
        }
        synchronized (messages) {
            int size = messages.size();
            for (int i = size - 1; i >= 0; i--) {
                UIMessage msg = messages.get(i);
                if (msg != null && TextUtils.equals(msg.getMsgUuid(), msgUuid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int findMessageIndex(String uuid, boolean forward) {
        if (TextUtils.isEmpty(uuid)) {
            return -1;
        }
        if (forward) {
            for (int i = 0; i < messages.size(); i++) {
                UIMessage msg = messages.get(i);
                if (msg != null && TextUtils.equals(msg.getMsgUuid(), uuid)) {
                    return i;
                }
            }
        } else {
            for (int i = messages.size() - 1; i >= 0; i--) {
                UIMessage msg = messages.get(i);
                if (msg != null && TextUtils.equals(msg.getMsgUuid(), uuid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onReceiveMsg(List<IMMessage> imMessages) {
        if (com.sankuai.xm.base.util.CollectionUtils.isEmpty(imMessages)) {
            return;
        }
        //只处理当前session的消息
        boolean same = false;
        for (IMMessage im : imMessages) {
            if (im != null && SessionId.obtain(im).equals(sessionId)) {
                same = true;
                break;
            }
        }
        if (!same) {
            return;
        }
        List<IMMessage> backTraceMsgList = null;
        for (IMMessage msg : imMessages) {
            // Backtrace messages only move the cursors; they are removed from the caller's list
            // before display.
            if (IMUIMsgUtils.isBacktraceType(msg)) {
                if (backTraceMsgList == null) {
                    backTraceMsgList = new ArrayList<>();
                }
                backTraceMsgList.add(msg);
                updateMinCursor(msg);
            }
        }
        if (backTraceMsgList != null) {
            imMessages.removeAll(backTraceMsgList);
            LogUtil.reportLoganWithTag(TAG, "onReceiveMsg：backTraceMsgList.size=" + backTraceMsgList.size() +
                    " minMsgId=" + minMsgId + " minTimeStamp=" + minTimeStamp);
        }
        if (!imMessages.isEmpty()) {
            // The posted task receives the same list instance, already stripped of backtrace
            // messages.
            com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> showMessages(imMessages));
        }

        int count = com.sankuai.xm.base.util.CollectionUtils.size(imMessages);
        if (count > 0) {
            // Logs the id of the batch's first element under the label lastMSg.
            IMMessage lastMSg = imMessages.get(0);
            LogUtil.reportLoganWithTag(TAG, "onReceiveMsg：msgID=" + (lastMSg == null ? 0 : lastMSg.getMsgId()));
        } else {
            LogUtil.reportLoganWithTag(TAG, "onReceiveMsg：messages count=" + count);
        }
    }

    /**
     * The last message and its final flag are read before the merge, because the merge can change
     * which entry is last.
     */
    private void showMessages(List<IMMessage> imMsgs) {
        UIMessage lastMessage = getLastMessage();
        boolean lastMsgExpand = lastMessage != null && lastMessage.isFinalMessage();
        List<UIMessage> uiMessages = buildUiMessages(imMsgs, false);
        if (!uiMessages.isEmpty()) {
            // 初始化展开态
            for (UIMessage msg : uiMessages) {
                if (msg != null) {
                    // Every newly added message starts expanded; a music card auto-plays only once
                    // historyComplete is true.
                    msg.setExpand(true);
                    if (historyComplete && msg.isMusicCard()) {
                        msg.setMusicAutoPlayUUID(msg.getMsgUuid());
                        LogUtil.logDebug("setMusicAutoPlayUUID: " + msg.getMsgUuid());
                    }
                }
            }
        }
        if (view != null) {
            view.onMessagesReceived(getMessages(), uiMessages);
            // The second argument is false only when nothing was added, the batch holds one
            // message with the same uuid as the previous last entry, and that entry was final.
            // Example: a repeated update of a final agent tip yields false.
            if (com.sankuai.xm.imui.session.manager.SessionMessageManager.getInstance().shouldNotify(imMsgs)) {
                boolean isAgentTipMsgEqual = false;
                if (lastMessage != null && imMsgs.size() == 1) {
                    isAgentTipMsgEqual = Objects.equals(lastMessage.getMsgUuid(), imMsgs.get(0).getMsgUuid());
                }
                boolean isNoMoreTipMsg = uiMessages.isEmpty() && isAgentTipMsgEqual && lastMsgExpand;
                view.onNotifyMessages(imMsgs, !isNoMoreTipMsg);
            }
        }
    }

    @Override
    public void onDeleteMsg(int ublKey, final String msgUuid) {
        com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> removeMessageByUuid(msgUuid));
        LogUtil.reportLoganWithTag(TAG, " onDeleteMsg，msgUuid=" + msgUuid + ", code=" + ublKey);
    }

    @Override
    public boolean onPrepare(IMMessage imMessage) {
        if (view == null) {
            return false;
        }
        UIMessage message = createUIMessage(imMessage);
        if (imMessage != message.getRawMsg() && message.getRawMsg() != null && imMessage != null) {
            message.getRawMsg().copyTo(imMessage);
        }
        if (sendTimeoutMonitor != null) {
            sendTimeoutMonitor.beforeMessageSend(imMessage);
        }
        LogUtil.reportLoganWithTag(TAG, "onPrepare，msgUuid=" + message.getMsgUuid() + ", consumed=false");
        return false;
    }

    @Override
    @Trace(name = "update_ui", type = TraceType.end)
    public void onFailure(IMMessage imMessage, @TraceStatus int code) {
        if (imMessage == null) {
            return;
        }
        if (sendTimeoutMonitor != null) {
            sendTimeoutMonitor.onMessageSendFailed(imMessage);
        }
        com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> onSendFailed(imMessage, code));
        LogUtil.reportLoganWithTag(TAG, "onFailure，msgUuid=" + imMessage.getMsgUuid() + ", code=" + code);
    }

    private void onSendFailed(IMMessage imMessage, int code) {
        refreshMessageStatus(imMessage, code);
    }

    @Override
    @Trace(name = "update_ui", type = TraceType.end)
    public void onSuccess(IMMessage imMessage) {
        // A successful send of type -100 is handled as a deletion of that uuid, and the monitor is
        // not told.
        if (imMessage.getMsgType() == -100) {
            onDeleteMsg(0, imMessage.getMsgUuid());
            return;
        }
        if (sendTimeoutMonitor != null) {
            sendTimeoutMonitor.onMessageSendSuccess(imMessage);
        }
        com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> handleSendSuccess(imMessage));
        LogUtil.reportLoganWithTag(TAG, "onSuccess，msg status:" + imMessage.getMsgStatus() + " msgUUID=" + imMessage.getMsgUuid());
    }

    private void handleSendSuccess(IMMessage imMessage) {
        // A type 12 message with status 15 gets its list slot rebuilt before the status refresh.
        if (imMessage.getMsgType() == 12) {
            if (imMessage.getMsgStatus() == 15) {
                updateExistingMessage(imMessage, true);
            }
        }
        refreshMessageStatus(imMessage, 0);
    }

    private void dispatchProgress(double progress, double maxProgress, MediaMessage mediaMessage) {
        // The percent is truncated toward zero, for example 0.376 of 1.0 gives 37. If maxProgress
        // is 0, the cast turns NaN into 0 and positive infinity into Integer.MAX_VALUE.
        int percent = (int) (progress * 100 / maxProgress);
        if (view != null) {
            view.onMediaProgress(mediaMessage.getMsgUuid(), mediaMessage.getUrl(), mediaMessage.getFileStatus(), percent);
        }
        LogUtil.reportLoganWithTag(TAG, "onProgress，percent=" + percent + " status:" + mediaMessage.getFileStatus());
    }

    @Override
    public void onProgress(MediaMessage mediaMessage, double progress, double maxProgress) {
        com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> dispatchProgress(progress, maxProgress, mediaMessage));
    }

    @Override
    public void onStatusChanged(IMMessage msg, int statusChanged) {
        if (isFinalStatus(statusChanged)) {
            return;
        }

        com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().post(() -> handleStatusChanged(statusChanged, msg));
        LogUtil.reportLoganWithTag(TAG, "onStatusChanged，msgUuid=" + msg.getMsgUuid() + " status=" + statusChanged);
    }

    /**
     * Runs the uuid lookup and the read under one lock, so the index cannot change between them.
     */
    public final UIMessage getMessageByUuid(String uuid) {
        synchronized (messages) {
            int search = indexOfUuid(uuid);
            if (search > -1 && search < messages.size()) {
                return messages.get(search);
            }
        }
        return null;
    }

    /**
     * Reads previousDxMsgId from the extension JSON of the first list entry, skipping agent tip
     * messages, and sets minMsgId to that id plus 1 only when the id is lower. Example: minMsgId
     * 900 and previousDxMsgId 850 give 851; with 900 it stays 900.
     */
    public final void updateMinMsgId() {
        List<UIMessage> messageList = getMessages();
        if (!messageList.isEmpty()) {
            UIMessage msg = messageList.get(0);
            if (msg != null && !AgentMessageFactory.isAgentTipMessage(msg.getRawMsg())) {
                String ext = msg.getExtension();
                // The substring check avoids parsing extensions that lack the key; a parse error
                // is only logged and leaves minMsgId unchanged.
                if (!TextUtils.isEmpty(ext) && ext.contains("previousDxMsgId")) {
                    try {
                        long oldMinMsgId = minMsgId;
                        JSONObject extension = new JSONObject(ext);
                        long previousDxMsgId = extension.optLong("previousDxMsgId", -1);
                        if (previousDxMsgId != -1 && previousDxMsgId < minMsgId) {
                            minMsgId = previousDxMsgId + 1;
                        }
                        LogUtil.reportLoganWithTag(TAG, "tryUpdateMinMsgId "
                                + "oldMinMsgId = " + oldMinMsgId
                                + ", previousDxMsgId = " + previousDxMsgId
                                + ", newMinMsgId = " + minMsgId);
                    } catch (Exception e) {
                        LogUtil.logDebug("previousDxMsgId exception: " + e);
                    }
                }
            }
        }
    }

    /**
     * A known uuid copies the new data only when MessageUtils allows the status change, but the
     * view is told either way. An unknown uuid shows an error for any code other than 0 and 10007.
     */
    public final void refreshMessageStatus(IMMessage msg, int code) {
        if (msg == null) {
            return;
        }
        UIMessage uiMessage = getMessageByUuid(msg.getMsgUuid());
        if (uiMessage != null) {
            if (MessageUtils.shouldMessageStatusChange(uiMessage.getRawMsg(), msg)) {
                msg.copyTo(uiMessage.getRawMsg());
            }
            if (view != null) {
                view.onMessageStatusChanged(uiMessage, code);
            }
        } else {
            if (code != 0 && code != 10007) {
                if (view != null) {
                    ErrorUtils.showErrorNotify(com.sankuai.xm.base.util.ContextUtils.getActivity(view.getContext()), code);
                }
            }
        }
    }

    /**
     * Only status 3 in this session rebuilds the entry. Every call, including those for other
     * statuses, ends in refreshMessageStatus with code -9999, which shows an error when the uuid
     * is not in the list.
     */
    private void handleStatusChanged(int statusChanged, IMMessage message) {
        if (statusChanged == 3) {
            SessionId msgSid = SessionId.obtain(message);
            boolean isCurrentSession = msgSid.equals(sessionId);
            if (isCurrentSession) {
                //撤回和被过滤的消息需要从已经添加到列表中的消息中移除
                boolean removed = false;
                UIMessage original = getMessageByUuid(message.getMsgUuid());
                // If the stored status differs, the old entry is removed so buildUiMessages
                // creates a fresh one and merges it with the ascending sort. If the status is
                // unchanged, the entry is updated in place, nothing is added and the view gets no
                // insertion.
                if (original != null && statusChanged != original.getMsgStatus()) {
                    synchronized (messages) {
                        messages.remove(original);
                        removed = true;
                    }
                }

                List<IMMessage> addList = new ArrayList<IMMessage>();
                addList.add(message);
                List<UIMessage> uiMessages = buildUiMessages(addList, removed);
                if (com.sankuai.xm.base.util.CollectionUtils.size(uiMessages) > 0) {
                    if (view != null) {
                        view.onMessagesInserted(getMessages(), uiMessages);
                    }
                }
            }
        }
        refreshMessageStatus(message, -9999);
    }

    /**
     * Static helpers with an explicit presenter; the inner callbacks call them with
     * SessionPresenter2.this.
     */
    public static boolean isCanQueryOnline(SessionPresenter2 sessionPresenter2) {
        return sessionPresenter2.canQueryOnline;
    }

    public static boolean setCanQueryOnline(SessionPresenter2 sessionPresenter2, boolean b) {
        sessionPresenter2.canQueryOnline = b;
        return b;
    }

    /**
     * Forwards to buildUiMessages, so the result holds only the newly added UI messages.
     */
    public static List<UIMessage> convertMessagesOf(SessionPresenter2 sessionPresenter2,
                                              List<IMMessage> imMessages, boolean ascend) {
        return sessionPresenter2.buildUiMessages(imMessages, ascend);
    }

    public static ISessionView viewOf(SessionPresenter2 sessionPresenter2) {
        return sessionPresenter2.view;
    }

    /**
     * Callers here only ever pass true.
     */
    public static boolean setHistoryComplete(SessionPresenter2 sessionPresenter2, boolean b) {
        sessionPresenter2.historyComplete = b;
        return b;
    }

    public final void queryOnlineHistory(int residue, int preType, int times, long oldMsgId) {
        // The callback records the current minMsgId as its paramMsgId, not the oldMsgId argument.
        OnlineHistoryCallback onlineHistoryCallback = new OnlineHistoryCallback(preType, residue, times, minMsgId);
        // When online queries are off, a local success with a null list and false is posted, and
        // that result marks history complete.
        if (!canQueryOnline) {
            // canQueryOnline 如果已经为 false 后续消息不在查询
            onlineHistoryCallback.onSuccess(sessionId, null, false);
            return;
        }
        // Times 1 always sends a request. A retry sends only if minMsgId has moved since the
        // previous request; otherwise it just logs, which ends the chain.
        if (oldMsgId != minMsgId || times == 1) {
            LogUtil.reportLoganWithTag(TAG, "queryOnlineHistory，msgId = " + minMsgId);
            IMClient.getInstance().queryOnlineMessages(sessionId, minMsgId, 0, LOCAL_PAGE_SIZE, false, onlineHistoryCallback);
        } else {
            LogUtil.reportLoganWithTag(TAG, "queryOnlineHistory " + "oldMsgId=" + oldMsgId + " times=" + times);
        }
    }

    /**
     * Needs a positive minMsgId and an agent id from the view. The response is handled on the
     * Android main thread, and a positive previousDxMsgId restarts online history from that id
     * plus 1.
     */
    public final void queryPreviousMsgId(int residue, int preType) {
        LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息 preType=" + preType
                + " residue=" + residue + " minMsgId=" + minMsgId);
        String seatId = null;
        if (getView() != null && getView().getAgentInfo() != null) {
            seatId = getView().getAgentInfo().agentId;
        }
        if (this.minMsgId > 0 && !TextUtils.isEmpty(seatId)) {
            BusinessApiService.getInstance().apis.getPreviousByMsgId(this.minMsgId, seatId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> { //请求结果
                                if (response.data != null) {
                                    long previousDxMsgId = response.data.getPreviousDxMsgId();
                                    LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息返回"
                                            + "previousMsgId = " + previousDxMsgId);
                                    //如果previousDxMsgId < 0，说明没查到，直接抛弃
                                    if (previousDxMsgId > 0) {
                                        this.minMsgId = previousDxMsgId + 1;
                                        LogUtil.reportLoganWithTag(TAG, "使用新msgId查询历史消息 minMsgId = " + minMsgId);
                                        // times 1 forces the request, and oldMsgId 0 does not
                                        // matter for it.
                                        queryOnlineHistory(residue, preType, 1, 0);
                                    }
                                } else {
                                    LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息失败 response.data 为空");
                                }
                            },
                            error -> logQueryError(error)); //请求失败
        } else {
            LogUtil.reportLoganWithTag(TAG,
                    "查询上一条未被撤回的消息失败, 参数不合法 minMsgId=" + minMsgId + ", agentId=" + seatId);
        }
    }

    /**
     * Error handler for the previous-id request; the failure is only logged.
     */
    public static void logQueryError(Throwable error) {
        LogUtil.reportLoganWithTag(TAG, "查询上一条未被撤回的消息失败 error = " + error);
    }

    /**
     * Read by LocalHistoryCallback to pass the current cursor as oldMsgId.
     */
    public static long getMinMsgIdOf(SessionPresenter2 sessionPresenter2) {
        return sessionPresenter2.minMsgId;
    }

    /**
     * Forwards the four arguments unchanged to queryOnlineHistory.
     */
    public static void queryOnlineHistoryOf(SessionPresenter2 sessionPresenter2,
                                      int residue, int preType, int times, long oldMsgId) {
        sessionPresenter2.queryOnlineHistory(residue, preType, times, oldMsgId);
    }

    /**
     * Called before each online follow-up so the cursor reflects previousDxMsgId.
     */
    public static void updateMinMsgIdOf(SessionPresenter2 sessionPresenter2) {
        sessionPresenter2.updateMinMsgId();
    }

    /**
     * Called once the retry cap is passed, with the full residue.
     */
    public static void queryPreviousOf(SessionPresenter2 sessionPresenter2,
                                 int residue, int preType) {
        sessionPresenter2.queryPreviousMsgId(residue, preType);
    }


}
