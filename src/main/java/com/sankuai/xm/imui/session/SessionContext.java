/*
 * Holds one chat session's fixed identity (session id, agent, page source, feed item id, page cid)
 * and connects plugins with the pages that show the session. Pages register as ISessionView
 * listeners. Broadcast calls such as loading, input state, panel events and refreshes go to every
 * listener, while context, activity and message lookups use only the first registered listener.
 * Message queries read that listener's list again on each call, so their results follow the page
 * as it updates. Multi-select is a plain flag here; the selected messages themselves are kept
 * through MultiSelectManager.
 */
package com.sankuai.xm.imui.session;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.im.ChatPresenter;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.manager.MultiSelectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话上下文: 会话的身份信息（SessionId、智能体、页面来源与 cid），以及消息条目、插件向会话页面
 * （ISessionView 监听者）发出的操作。
 */
public class SessionContext {

    /**
     * 会话参数
     */
    public static class SessionParams {
        public final String agentId;
        public final boolean inputDraftEnable;

        public SessionParams(String agentId, boolean inputDraftEnable) {
            this.agentId = agentId;
            this.inputDraftEnable = inputDraftEnable;
        }

        public boolean isInputDraftEnable() {
            return inputDraftEnable;
        }
    }

    private final SessionId sessionId;
    private final AgentInfo agentInfo;
    private final String pageSource;
    private final String feedItemId;
    private final boolean feedGuideFoldEnabled;
    private final String pageCid;
    /**
     * A CopyOnWriteArrayList lets each broadcast loop iterate a snapshot, so a view may add or
     * remove itself inside a callback without a ConcurrentModificationException. Index 0 is the
     * page that getView treats as primary.
     */
    private final List<ISessionView> listeners = new CopyOnWriteArrayList<>();
    /**
     * Changed only through setMultiSelectMode; onMessageSent clears it and notifies the listeners.
     */
    private boolean multiSelectMode;
    private long bottomFunctionBarMsgId;

    public SessionContext(SessionId sessionId, AgentInfo agentInfo, String pageSource, String feedItemId, boolean feedGuideFoldEnabled) {
        // For callers without a page cid: it passes an empty cid.
        this(sessionId, agentInfo, pageSource, feedItemId, feedGuideFoldEnabled, "");
    }

    public SessionContext(SessionId sessionId, AgentInfo agentInfo, String pageSource, String feedItemId, boolean feedGuideFoldEnabled, String pageCid) {
        this.sessionId = sessionId;
        this.agentInfo = agentInfo;
        this.pageSource = pageSource;
        this.feedItemId = feedItemId;
        this.feedGuideFoldEnabled = feedGuideFoldEnabled;
        // A null cid becomes empty, so the cid getters below never return null.
        this.pageCid = pageCid == null ? "" : pageCid;
    }

    /*******************************************************
     *** 会话信息
     *******************************************************/

    public SessionId getSessionId() {
        return sessionId;
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    /**
     * Returns the same field as getSessionId.
     */
    public SessionId getSession() {
        return sessionId;
    }

    /**
     * 消息列表不锁定半屏状态
     */
    public boolean isHalfScreenLocked() {
        return false;
    }

    public AgentInfo getAgent() {
        return agentInfo;
    }

    public SessionParams getSessionParams() {
        // Returns null when the session has no agent. Otherwise each call builds a new object, and
        // input drafts are always enabled.
        if (agentInfo == null) {
            return null;
        }
        return new SessionParams(agentInfo.agentId, true);
    }

    public String getPageSource() {
        return pageSource;
    }

    public String getFeedItemId() {
        return feedItemId;
    }

    /**
     * 会话附带的 feedItemId, 语音通话与通话记录页使用
     */
    public String getSessionExtra() {
        return feedItemId;
    }

    public String getSessionInfo() {
        return feedItemId;
    }

    public String getContentId() {
        return feedItemId;
    }

    public boolean isFeedGuideFoldEnabled() {
        return feedGuideFoldEnabled;
    }

    public String getPageCid() {
        return pageCid;
    }

    /**
     * getCid, getPageId and getPageName all return the same normalized cid as getPageCid.
     */
    public String getCid() {
        return pageCid;
    }

    public String getPageId() {
        return pageCid;
    }

    public String getPageName() {
        return pageCid;
    }

    /**
     * 埋点使用的页面对象
     */
    public Object getPageContext() {
        // Returns null until a page registers; after that it returns the first listener itself.
        return getView();
    }

    public Object getPageInfoKey() {
        return getView();
    }

    /*******************************************************
     *** 页面
     *******************************************************/

    public void addListener(ISessionView listener) {
        // Null and duplicate listeners are ignored, so a page that registers twice still gets each
        // broadcast once and keeps its position.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ISessionView listener) {
        // Removing the first listener makes the next one the primary view for every getView-based
        // lookup.
        listeners.remove(listener);
    }

    private ISessionView getView() {
        // Returns the earliest registered listener still present, or null when there is none.
        return listeners.isEmpty() ? null : listeners.get(0);
    }

    public Context getContext() {
        ISessionView view = getView();
        return view == null ? null : view.getContext();
    }

    public Activity getActivity() {
        ISessionView view = getView();
        if (view == null) {
            return null;
        }
        // The host activity wins. The page's context is used only when there is no host activity
        // and the context is itself an Activity, so a context wrapper yields null.
        if (view.getHostActivity() != null) {
            return view.getHostActivity();
        }
        return view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
    }

    public FragmentManager getFragmentManager() {
        Activity activity = getActivity();
        // Returns null for a host that is not a FragmentActivity or is finishing, so callers get
        // no manager to show fragments with at that point.
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    public void showLoading(String content) {
        // Each broadcast reaches every registered view in registration order.
        for (ISessionView view : listeners) {
            view.showLoading(content);
        }
    }

    public void setLoadingMessage(String content) {
        showLoading(content);
    }

    public void hideLoading() {
        for (ISessionView view : listeners) {
            view.onEnterChat();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    /**
     * 收起输入面板
     */
    public void collapseInputPanel() {
        for (ISessionView view : listeners) {
            view.onDetach();
        }
    }

    public void setInputEnabled(boolean enabled, boolean notify) {
        // With notify false nothing happens at all; only notify true reaches the views.
        if (!notify) {
            return;
        }
        for (ISessionView view : listeners) {
            view.setInputEnabled(enabled);
        }
    }

    /**
     * 插件所在面板的显示状态
     */
    public void setVisibility(int visibility) {
        // Only VISIBLE enables input; INVISIBLE and GONE both disable it, and the views are always
        // notified.
        setInputEnabled(visibility == View.VISIBLE, true);
    }

    private ViewGroup getDecorView() {
        Activity activity = getActivity();
        // Returns null when there is no page, no Activity or no window yet, which turns the add
        // below into a no-op.
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * 在页面上方加入权限说明
     */
    public void addDescriptionView(View view) {
        ViewGroup decorView = getDecorView();
        // A view that already has a parent is skipped, because ViewGroup.addView throws for it.
        // New views go on top of the decor view's existing children.
        if (view != null && decorView != null && view.getParent() == null) {
            decorView.addView(view);
        }
    }

    public void removeDescriptionView(View view) {
        // Removes the view from whatever parent holds it, not only the decor view. A view with no
        // parent is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void addPermissionDescriptionView(View view) {
        addDescriptionView(view);
    }

    public void removePermissionDescriptionView(View view) {
        removeDescriptionView(view);
    }

    public void showPermissionDescription(View view) {
        addDescriptionView(view);
    }

    public void hidePermissionDescription(View view) {
        removeDescriptionView(view);
    }

    /*******************************************************
     *** 事件
     *******************************************************/

    /**
     * 通知页面的面板事件: 6 进入多选, 7 退出多选
     */
    public void notifyEvent(int event) {
        for (ISessionView view : listeners) {
            // Each view gets the event code unchanged as its entry status; notifyAction and
            // setMode forward here too.
            view.setEntryStatus(event);
        }
    }

    public void notifyAction(int action) {
        notifyEvent(action);
    }

    public void setMode(int mode) {
        notifyEvent(mode);
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        // Only records the flag and notifies nobody; callers announce the change through
        // notifyEvent.
        this.multiSelectMode = multiSelectMode;
    }

    public boolean isMultiSelect() {
        return multiSelectMode;
    }

    public void setMultiSelect(boolean multiSelect) {
        setMultiSelectMode(multiSelect);
    }

    /**
     * 多选菜单的“点击选择以下消息”: 选中从点击位置所在消息起到最后的消息
     */
    public void quickSelect(float x, float y) {
        List<UIMessage> messages = getMessages();
        ISessionView view = getView();
        // Nothing to do without a page or with an empty list.
        if (view == null || messages.isEmpty()) {
            return;
        }
        if (view instanceof ChatPresenter) {
            // 聊天页按位置找到所在消息, 并选中它到最后的消息
            ((ChatPresenter) view).onDragProgress(x, y);
            return;
        }
        // 不能按位置找消息的页面: 从第一条已选消息起, 没有已选时只选最后一条
        List<String> uuids = new ArrayList<>();
        for (UIMessage message : messages) {
            if (message != null && message.isMultiSelected()) {
                uuids.add(message.getMsgUuid());
            }
        }
        // The start index is the first selected message in list order, or the last message when
        // nothing is selected. Example: with five messages and index 2 already selected, start is
        // 2; the loop skips 2, selects 3 and 4, and sends [u2, u3, u4].
        int start = uuids.isEmpty() ? messages.size() - 1 : indexOfUuid(uuids.get(0));
        // Math.max guards against the -1 that indexOfUuid returns for an unknown uuid. The
        // selection cap is checked before each message, so the loop can stop partway. Messages
        // already selected are kept and not added again.
        for (int i = Math.max(start, 0); i < messages.size() && !MultiSelectManager.isLimitReached(); i++) {
            UIMessage message = messages.get(i);
            if (message != null && !message.isMultiSelected()) {
                message.setMultiSelected(true);
                MultiSelectManager.add(message);
                uuids.add(message.getMsgUuid());
            }
        }
        // uuids lists every earlier selection first, then the new ones. When earlier selections
        // are scattered, the list is therefore not in list order.
        view.onSelectMessages(uuids, true);
    }

    /*******************************************************
     *** 消息
     *******************************************************/

    private List<UIMessage> getMessages() {
        ISessionView view = getView();
        List<UIMessage> messages = view == null ? null : view.getMessages();
        // A null list from the page becomes an empty list, so callers need no null checks.
        return messages == null ? Collections.emptyList() : messages;
    }

    private int indexOfUuid(String uuid) {
        List<UIMessage> messages = getMessages();
        for (int i = 0; i < messages.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uuid matches a message whose
            // uuid is null.
            if (messages.get(i) != null && TextUtils.equals(messages.get(i).getMsgUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    public int getMessageCount() {
        return getMessages().size();
    }

    public UIMessage getLastMessage() {
        List<UIMessage> messages = getMessages();
        // Returns null for an empty list.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public UIMessage findMessage(long msgId) {
        for (UIMessage message : getMessages()) {
            // The first match wins; returns null when none matches.
            if (message != null && message.getMsgID() == msgId) {
                return message;
            }
        }
        return null;
    }

    /**
     * message 之后的全部消息
     */
    public List<UIMessage> getMessagesAfter(UIMessage message) {
        List<UIMessage> messages = getMessages();
        // The index is -1 for a null argument or for a message not in the list, and then the
        // method returns null rather than an empty list.
        int index = message == null ? -1 : indexOfUuid(message.getMsgUuid());
        if (index < 0) {
            return null;
        }
        // The copy stays valid while the page changes its list. For the last message the result is
        // an empty list.
        return new ArrayList<>(messages.subList(index + 1, messages.size()));
    }

    /**
     * 是否是最后一条有 msgId 的消息
     */
    public boolean isLatestMessage(long msgId) {
        List<UIMessage> messages = getMessages();
        // Scans from the end past messages whose id is zero or negative; the first positive id
        // decides. Example: ids [5, 8, 0] with msgId 8 give true, because the trailing 0 is
        // skipped.
        for (int i = messages.size() - 1; i >= 0; i--) {
            UIMessage message = messages.get(i);
            if (message != null && message.getMsgID() > 0) {
                return message.getMsgID() == msgId;
            }
        }
        // Also false when no message has a positive id.
        return false;
    }

    public boolean isLastMessage(long msgId) {
        UIMessage last = getLastMessage();
        // Unlike isLatestMessage, this checks only the very last entry, so a trailing message with
        // id 0 makes it false for any nonzero msgId.
        return last != null && last.getMsgID() == msgId;
    }

    public boolean isLastMessage(UIMessage message) {
        UIMessage last = getLastMessage();
        // Compares by uuid, so a different object for the same message still matches.
        return last != null && message != null && TextUtils.equals(last.getMsgUuid(), message.getMsgUuid());
    }

    /**
     * 智能体的回复正在流式输出 (the page's own opening messages at the end are no reply)
     */
    public boolean isReplying() {
        UIMessage last = getLastMessage();
        // True only when the last message comes from someone other than the current user, is not
        // final, and its raw message is not excluded by AgentMessageFactory.
        return last != null && !IMUIMsgUtils.isFromCurrentUser(last) && !last.isFinalMessage()
                && !AgentMessageFactory.isExcludedMessage(last.getRawMsg());
    }

    /**
     * 用户消息已发出, 还未收到回复
     */
    public boolean hasPendingReply() {
        UIMessage last = getLastMessage();
        // True when the current real user sent the last message and its status is anything other
        // than 4 or 5.
        return last != null && IMUIMsgUtils.isFromCurrentRealUser(last) && last.getMsgStatus() != 4 && last.getMsgStatus() != 5;
    }

    public boolean isAgentReplying() {
        return isReplying();
    }

    public boolean isBanbanReplying() {
        return hasPendingReply();
    }

    public void setBottomFunctionBarMsgId(long msgId) {
        this.bottomFunctionBarMsgId = msgId;
    }

    /**
     * 刷新一条消息
     *
     * @param send true 时滚动到底部
     */
    public void refreshMessage(String msgUuid, boolean send) {
        for (ISessionView view : listeners) {
            view.insertText(msgUuid, send);
        }
    }

    public void refreshMessages() {
        // Collects the uuids of all non-null messages, in list order.
        List<String> uuids = new ArrayList<>();
        for (UIMessage message : getMessages()) {
            if (message != null) {
                uuids.add(message.getMsgUuid());
            }
        }
        for (ISessionView view : listeners) {
            view.onSelectMessages(uuids, false);
        }
    }

    /**
     * 转文字/收起文字后刷新消息
     */
    public void setMessageShowText(String msgUuid, boolean showText) {
        refreshMessage(msgUuid, false);
    }

    /**
     * 流式消息输出结束
     */
    public void updateStreamFinish(String msgUuid, boolean finish) {
        for (UIMessage message : getMessages()) {
            // Every message with that uuid is updated, not only the first, and then one refresh
            // follows.
            if (message != null && TextUtils.equals(message.getMsgUuid(), msgUuid)) {
                message.setStreamFinish(finish);
            }
        }
        refreshMessage(msgUuid, false);
    }

    /**
     * 消息内容高度变化, 跟随到底部
     */
    public void onContentChanged() {
        for (ISessionView view : listeners) {
            // Views the user has scrolled away from the bottom are left where they are.
            if (!view.isAwayFromBottom()) {
                view.onViewHidden();
            }
        }
    }

    public void notifyContentChanged() {
        onContentChanged();
    }

    public void onSendSuccess() {
        onMessageSent();
    }

    /**
     * 用户发出消息后收起面板
     */
    public void onMessageSent() {
        // Does nothing outside multi-select. Otherwise it clears the flag before broadcasting 7,
        // the value notifyEvent's comment gives for leaving multi-select, so a listener that reads
        // isMultiSelectMode during the callback already sees false.
        if (multiSelectMode) {
            setMultiSelectMode(false);
            notifyEvent(7);
        }
    }
}
