/*
 * Shows a chat's message list: the inflated layout holds a pull-to-refresh container around a
 * RecyclerView that can switch to a half-screen mode, and setupAdapter later connects a
 * SessionMessageRecycleAdapter and a bottom-stacked layout manager to that list. The messageList
 * reference passed to setSessionMsgListDataSource is shared with the adapter, and scrolling,
 * visibility checks and removeMessagesAfter all index into it, so its positions must match adapter
 * positions. The refresh entry points either post their work to the main handler or run it inline.
 * Touches, scroll state and agent-card expand callbacks from message items drive the half-screen
 * mode.
 */
package com.sankuai.xm.imui.session.view.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.api.Function0;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.refreshlayout.SmartRefreshLayout;
import com.meituan.like.android.common.view.refreshlayout.header.CommonHeaderView;
import com.meituan.like.android.common.view.refreshlayout.listener.OnRefreshListener;
import com.meituan.like.android.im.manager.LocalMessageHelper;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.base.HalfScreenRecycleView;
import com.sankuai.xm.imui.common.adapter.WrapContentLinearLayoutManager;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.adapter.recycleview.SessionMessageRecycleAdapter;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.message.AgentMsgItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊的会话框，包括消息列表View
 */
public class PrivateChatWidgetView extends FrameLayout implements AgentMsgItemView.OnExpandStatusChangeListener {
    public SmartRefreshLayout refreshLayout;
    public CommonHeaderView refreshHeaderView;
    public HalfScreenRecycleView msgListView;
    public SessionMessageRecycleAdapter msgAdapter;
    public LinearLayoutManager layoutManager;
    public List<UIMessage> messageList;
    public AgentInfo agentInfo;
    public SessionContext sessionInfo;
    /**
     * Called on every ACTION_DOWN that reaches either the refresh layout or the message list; when
     * null, touches are not reported.
     */
    public Function0 touchDownCallback;

    public PrivateChatWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivateChatWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(Context context) {
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_session_private_chat, this, true);
        refreshLayout = findViewById(R.id.im_sdk_msg_list_swipe);
        refreshHeaderView = findViewById(R.id.refresh_header_view);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableScrollContentWhenRefreshed(false);
        refreshLayout.setOnTouchListener(this::onRefreshLayoutTouch);
        msgListView = findViewById(R.id.im_sdk_msg_list);
        msgListView.setOnTouchListener(this::onMsgListTouch);
        //设置列表上下边缘的渐变显示
        msgListView.setVerticalFadingEdgeEnabled(true);
        msgListView.setFadingEdgeLength(ViewUtils.dp2px(getContext(), 70));
        //从最底部开始，向上展示消息
        layoutManager = new WrapContentLinearLayoutManager(getContext());
        // The layout manager is only created here; it is attached to msgListView in setupAdapter,
        // so position queries before that have no list to measure.
        layoutManager.setStackFromEnd(true);
    }

    /**
     * Returns false so the refresh layout still handles the gesture itself; performClick on
     * ACTION_UP keeps the accessibility click contract that the lint suppression refers to.
     */
    private boolean onRefreshLayoutTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            refreshLayout.performClick();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchDownCallback != null) {
                touchDownCallback.call();
            }
        }
        return false;
    }

    /**
     * Same handling as onRefreshLayoutTouch, applied to the message list so touches on either view
     * report a down event.
     */
    private boolean onMsgListTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            msgListView.performClick();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchDownCallback != null) {
                touchDownCallback.call();
            }
        }
        return false;
    }

    /**
     * Does nothing when the list already has the requested state; entering half screen also jumps
     * to the last message so the newest content stays in view.
     */
    public void setShowHalfScreen(boolean isShowHalf) {
        if (msgListView == null) {
            return;
        }
        if (isShowHalf == msgListView.isShowHalfScreen()) {
            return;
        }
        msgListView.setShowHalfScreen(isShowHalf, true);
        if (isShowHalf) {
            scrollToBottom();
        }
    }

    /**
     * 监听滑动
     */
    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        msgListView.addOnScrollListener(listener);
    }

    /**
     * 主view
     */
    public RecyclerView getHostView() {
        return msgListView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    public void notifyRangeChanged(int innerStart, int innerEnd) {
        if (msgAdapter != null) {
            msgAdapter.notifyItemRangeChanged(innerStart, innerEnd);
        }
    }

    public void notifyItemRemovedAt(int index) {
        if (msgAdapter != null) {
            msgAdapter.notifyItemRemoved(index);
            // Removal shifts every later item down by one, so the rest of the list is rebound too;
            // e.g. if the adapter now reports 9 items and index is 3, positions 3 to 8 (count 6)
            // are rebound.
            msgAdapter.notifyItemRangeChanged(index, msgAdapter.getItemCount() - index);
        }
    }

    /**
     * Must run before most other methods: it sets agentInfo and sessionInfo, which sendInitMessage
     * and the expand callbacks read, and it attaches the layout manager. Change animations are
     * turned off so notifyItemChanged updates rows in place without a crossfade. A list stored
     * earlier through setSessionMsgListDataSource is handed to the new adapter here.
     */
    public void setupAdapter(AgentInfo agentInfo, SessionContext sessionContext, IEmotionProcessor emotionProcessor) {
        this.agentInfo = agentInfo;
        this.sessionInfo = sessionContext;
        msgAdapter = new SessionMessageRecycleAdapter(agentInfo, sessionContext, emotionProcessor);
        msgAdapter.setAgentItemExpandCallback(this);
        msgListView.setLayoutManager(layoutManager);
        msgListView.setAdapter(msgAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        msgListView.setItemAnimator(defaultItemAnimator);
        if (messageList != null) {
            msgAdapter.setSessionMsgListDataSource(messageList);
        }
        //图片生成agent不允许上半屏幕
        if (AgentUtils.isImageGenerationAgent(agentInfo)) {
            setHalfScreenEnable(false);
        }
    }

    public void setHalfScreenEnable(boolean enable) {
        if (msgListView != null) {
            msgListView.setHalfScreenEnable(enable);
        }
    }

    public boolean hasStreamMessage() {
        if (msgAdapter == null) {
            return false;
        }
        List dataList = msgAdapter.getDataList();
        return IMUIMsgUtils.isHasStreamMessage(dataList);
    }

    public boolean isRefreshing() {
        if (refreshLayout == null) {
            return false;
        }
        return refreshLayout.isRefreshing();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapter(boolean goBottom, boolean isMainThread) {
        Runnable runnable = () -> notifyAdapterChanged(goBottom);
        if (isMainThread) {
            UIHandlerUtils.getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    private void notifyAdapterChanged(boolean goBottom) {
        if (msgAdapter != null) {
            msgAdapter.notifyDataSetChanged();
            if (goBottom) {
                scrollToBottom();
            }
        }
    }

    public void postRefreshItems(List<String> msgUuidArray, boolean isMainThread) {
        Runnable runnable = () -> refreshItemViews(msgUuidArray);
        if (isMainThread) {
            UIHandlerUtils.getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    public void postRefreshItem(String uuid, boolean isMainThread) {
        Runnable runnable = () -> refreshItemView(uuid);
        if (isMainThread) {
            UIHandlerUtils.getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Only an index above 0 gets a single-item update, with -1 as the payload for the adapter's
     * partial bind; a missing uuid and position 0 both fall back to a full, non-scrolling refresh.
     */
    private void refreshItemView(String msgUuid) {
        if (msgAdapter == null || TextUtils.isEmpty(msgUuid)) {
            return;
        }
        int index = msgAdapter.getUIMessageIndex(msgUuid);
        if (index > 0) {
            msgAdapter.notifyItemChanged(index, Integer.valueOf(-1));
        } else {
            refreshAdapter(false, false);
        }
    }

    /**
     * All indexes are resolved before anything is notified, so the result is all or nothing: one
     * empty or unknown uuid causes a single full refresh plus a log entry, and otherwise each item
     * gets a payload update. Here index 0 counts as found.
     */
    private void refreshItemViews(List msgUuidArray) {
        if (msgAdapter == null || msgUuidArray == null || msgUuidArray.isEmpty()) {
            return;
        }
        int[] indexArray = new int[msgUuidArray.size()];
        boolean isHasNotExistUuid = false;
        for (int i = 0; i < msgUuidArray.size(); i++) {
            String uuid = (String) msgUuidArray.get(i);
            if (TextUtils.isEmpty(uuid)) {
                indexArray[i] = -1;
                isHasNotExistUuid = true;
            } else {
                indexArray[i] = msgAdapter.getUIMessageIndex(uuid);
                if (indexArray[i] < 0) {
                    isHasNotExistUuid = true;
                }
            }
        }
        // 有不存在的uuid，刷新所有
        if (isHasNotExistUuid) {
            refreshAdapter(false, false);
            LogUtil.reportLoganWithTag("PrivateChatWidgetView：", "refreshVisibleItemViewByMsgUuidArray isHasNotExistUuid");
        } else {
            for (int i = 0; i < indexArray.length; i++) {
                int index = indexArray[i];
                msgAdapter.notifyItemChanged(index, Integer.valueOf(-1));
            }
        }
    }

    /**
     * Keeps the reference so setupAdapter can apply it later; scrollToBottom, isFarFromBottom,
     * scrollToFeedGuide and removeMessagesAfter read and change this same list.
     */
    public void setSessionMsgListDataSource(List<UIMessage> messageList) {
        this.messageList = messageList;
        if (msgAdapter != null) {
            msgAdapter.setSessionMsgListDataSource(messageList);
        }
    }

    /**
     * Because && binds tighter than ||, init messages are added when the list is empty or its
     * first entry is not an AI tip. The call needs sessionInfo from setupAdapter. The result is
     * (true, position returned by addInitMessages) or (false, 0).
     */
    public Pair<Boolean, Integer> sendInitMessage(List<UIMessage> initMessage, boolean topGuideText, boolean scrollToBottom) {
        int listSize = CollectionUtils.sizeOf(initMessage);
        int position = 0;
        boolean isExecute = false;
        if (listSize == 0 || listSize > 0 && !LocalMessageHelper.isAiTipMessage(initMessage.get(0))) {
            LogUtil.logDebug("SessionPage sendInitMessage...");
            isExecute = true;
            position = LocalMessageHelper.addInitMessages(sessionInfo.getSession(), agentInfo, initMessage, topGuideText, scrollToBottom);
        } else {
            LogUtil.logDebug("SessionPage: totalCount = " + listSize);
        }
        return new Pair<>(isExecute, position);
    }

    public void closeRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    public boolean isFarFromBottom() {
        if (messageList != null) {
            if (layoutManager == null) {
                return false;
            }
            // True when more than two screens of items lie from the first visible row to the end;
            // e.g. 100 messages, first visible 40 and 8 attached children give 60 > 16, so the
            // result is true.
            return messageList.size() - layoutManager.findFirstVisibleItemPosition() > layoutManager.getChildCount() * 2;
        }
        return false;
    }

    /**
     * True when the last message is not fully on screen, so the list is not at its bottom.
     */
    public boolean isBottomHidden() {
        if (layoutManager == null || messageList == null || messageList.isEmpty()) {
            return false;
        }
        // Compares the last fully visible position with the last adapter position; e.g. 20 items
        // with position 18 fully visible gives 18 < 19, so the result is true.
        return layoutManager.findLastCompletelyVisibleItemPosition() < layoutManager.getItemCount() - 1;
    }

    /**
     * True while the user reads older messages far above the bottom.
     */
    public boolean isBrowsingHistory() {
        // Uses the same two-screen threshold as isFarFromBottom.
        return isFarFromBottom();
    }

    public boolean isHalfScreenShown() {
        if (msgListView == null) {
            return false;
        }
        return msgListView.isShowHalfScreen();
    }

    public void scrollToPositionWithOffset(int position, int offsetHeight) {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, offsetHeight);
        }
    }

    public void scrollToBottom() {
        // Jumps without animation to the last index of messageList.
        if (layoutManager != null && messageList != null) {
            layoutManager.scrollToPosition(messageList.size() - 1);
        }
    }

    public void scrollToFeedGuide() {
        if (layoutManager == null || messageList == null || messageList.isEmpty()) {
            return;
        }
        // Scans from the end so that the newest feed-guide message is chosen; offset 0 aligns its
        // top with the top of the list.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            UIMessage uiMessage = messageList.get(i);
            if (uiMessage.isFeedGuideTextMessage()) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /**
     * Returns -1 before setupAdapter; otherwise the adapter resolves the position from the message
     * uuid.
     */
    public int getMessageIndex(UIMessage uiMessage) {
        if (msgAdapter == null) {
            return -1;
        }
        return msgAdapter.getUIMessageIndex(uiMessage.getMsgUuid());
    }

    /**
     * The adapter index is used directly as an index into messageList, so both must be in step.
     * E.g. index 5 with 9 messages clears positions 6 to 8, notifies a removal of 3 items from 6,
     * then rebinds the anchor at 5. Playback tied to a removed message is paused, and messages
     * with msgID 0 and status 4 are collected before the clear so they can be deleted afterwards.
     */
    public void removeMessagesAfter(UIMessage uiMessage) {
        int index = getMessageIndex(uiMessage);
        int fromIndex = index + 1;
        int toIndex = messageList.size();
        if (index < 0 || fromIndex >= toIndex) {
            return;
        }
        List<IMMessage> tips = null;
        // subList is a view of messageList, so clear() below removes these entries from
        // messageList itself.
        List<UIMessage> subList = messageList.subList(fromIndex, toIndex);
        for (UIMessage subMessage : subList) {
            if (ExoPlayerManager.getInstance().isPlaying(subMessage.getMsgUuid())) {
                ExoPlayerManager.getInstance().reportAndPause();
            }
            if (subMessage.getMsgID() == 0 && subMessage.getMsgStatus() == 4) {
                if (tips == null) {
                    tips = new ArrayList<>();
                }
                tips.add(subMessage.getRawMsg());
            }
        }
        // 1. 移除当前消息流之后的所有消息
        subList.clear();
        // The removal is notified only after the data has changed, so the adapter count already
        // matches the shorter list.
        msgAdapter.notifyItemRangeRemoved(fromIndex, toIndex - fromIndex);
        msgAdapter.notifyItemChanged(index);
        // 2. 删除没有MsgId且状态为4的消息
        if (tips != null) {
            for (IMMessage tip : tips) {
                IMUIManager.getInstance().onlyDeleteMessage(tip);
            }
        }
    }

    /**
     * Returns null before setupAdapter. Visible entries with msgID 0 are left out, and the IDs are
     * returned as decimal strings.
     */
    public List<String> getVisibleItemMsgIds() {
        if (layoutManager == null || msgAdapter == null) {
            return null;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        List<String> msgIdList = new ArrayList<>();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            UIMessage uiMessage = msgAdapter.getItemData(i);
            if (uiMessage != null) {
                long msgID = uiMessage.getMsgID();
                if (msgID != 0) {
                    msgIdList.add(String.valueOf(msgID));
                }
            }
        }
        return msgIdList;
    }

    public Pair<Integer, Integer> getVisibleItemPosition() {
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        return new Pair<>(startPosition, endPosition);
    }

    public UIMessage getLastUIMessage() {
        if (msgAdapter == null) {
            return null;
        }
        return msgAdapter.getLastUIMessage();
    }

    public int getItemCount() {
        if (msgAdapter == null) {
            return 0;
        }
        return msgAdapter.getItemCount();
    }

    public int getInnerItemCount() {
        if (msgAdapter == null) {
            return 0;
        }
        return msgAdapter.getInnerItemCount();
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases the adapter's resources when the view leaves the window; nothing here rebuilds
        // the adapter if the view is attached again.
        super.onDetachedFromWindow();
        if (msgAdapter != null) {
            msgAdapter.onDestroy();
        }
    }

    @Override
    public void onExpandClick(boolean isOpen) {
        // The expanded flag is stored on the agentInfo instance that was also handed to the
        // adapter, and the card is refreshed. Expanding closes any open half screen and scrolls to
        // the first position.
        agentInfo.isAgentDescExpanded = isOpen;
        //刷新agent card消息item的状态
        if (msgAdapter != null) {
            msgAdapter.refreshAgentCard();
        }

        if (agentInfo.isAgentDescExpanded) {
            //如果是需要显示全部描述，则关闭可能打开的上半层
            if (msgListView != null) {
                msgListView.setShowHalfScreen(false, true);
                msgListView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onExpandableStatusChange(boolean isExpandable, String shortDesc) {
        // Acting only when the value changes keeps repeated identical reports from refreshing the
        // card again.
        if (agentInfo.isAgentDescExpandable != isExpandable) {
            agentInfo.isAgentDescExpandable = isExpandable;
            agentInfo.shrinkDescription = shortDesc;
            if (msgAdapter != null) {
                msgAdapter.refreshAgentCard();
            }
        }
    }

    /**
     * A down event is claimed while half screen is shown, or when the list can no longer scroll
     * toward newer content.
     */
    public boolean shouldInterceptDown(MotionEvent ev) {
        if (isHalfScreenShown()) {
            return true;
        }
        if (msgListView == null) {
            return false;
        }
        return !msgListView.canScrollVertically(1);
    }

    /**
     * In half screen an up event is claimed only when it lands in the top-half region. Otherwise
     * it is claimed only when the header shows that there are no more messages and the list cannot
     * scroll further up.
     */
    public boolean shouldInterceptUp(MotionEvent ev) {
        if (isHalfScreenShown()) {
            return msgListView != null && msgListView.isEventInTopHalfScreen(ev);
        }
        //暂无更多消息且列表已在顶部时拦截
        if (refreshLayout != null ? refreshHeaderView.isNoData() : false) {
            if (msgListView != null) {
                return !msgListView.canScrollVertically(-1);
            }
        }
        return false;
    }

    public void showNoData() {
        if (refreshLayout == null) {
            return;
        }
        refreshHeaderView.setNoDataView();
    }

    /**
     * The result is never below 2: e.g. a child at adapter position 0 gives 2, and an empty spot
     * also gives 2. Only a missing list gives -1.
     */
    public int getItemPositionAt(float currentX, float currentY) {
        if (msgListView == null) {
            return -1;
        }
        View view = msgListView.findChildViewUnder(currentX, currentY);
        if (view != null) {
            int position = msgListView.getChildAdapterPosition(view);
            //位置至少为2
            return Math.max(position, 2);
        }
        return 2;
    }

    /**
     * Skipped while the half screen is locked, while a refresh runs, or when no child is attached.
     * The loop reads msgAdapter, so setupAdapter must have run. show becomes true only if content
     * overflows the top, the list cannot scroll further down, and both isBottom and isEndPlus are
     * false.
     */
    public void updateHalfScreenState(boolean isBottom, boolean isEndPlus) {
        if (msgListView == null || sessionInfo == null || sessionInfo.isHalfScreenLocked() || refreshLayout == null
                || refreshLayout.isRefreshing()) {
            return;
        }
        View firstChildView = msgListView.getChildAt(0);
        if (firstChildView == null) {
            return;
        }
        boolean show = false;
        // A negative top means the first attached child is partly above the list's top edge, so
        // the content is taller than the viewport.
        if (firstChildView.getTop() < 0) {
            // 滑动到底部
            if (!msgListView.canScrollVertically(1) && !isBottom) {
                if (!isEndPlus) {
                    show = true;
                }
            }
        }
        boolean hasStreamMessage = false;
        Pair<Integer, Integer> visibleItemPosition = getVisibleItemPosition();
        for (int i = visibleItemPosition.first; i <= visibleItemPosition.second; i++) {
            UIMessage itemData = msgAdapter.getItemData(i);
            if (itemData != null && !itemData.isStreamFinish()) {
                hasStreamMessage = true;
                break;
            }
        }

        // 有流式消息，只展示，不收起
        if (hasStreamMessage && !show) {
            return;
        }
        setShowHalfScreen(show);
    }

    public void setOnTouchDownListener(Function0 touchDownCallback) {
        this.touchDownCallback = touchDownCallback;
    }
}
