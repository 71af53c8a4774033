/*
 * Hosts a pull-to-refresh layout wrapping a half-screen RecyclerView that shows a chat session's
 * messages, and routes refresh, scroll and notify requests from callers to the adapter and layout
 * manager. initView inflates the views and builds the layout manager, but nothing is attached to
 * the RecyclerView until setData creates the adapter. msgList is one list reference shared with
 * that adapter, so callers change it in place and then call one of the notify methods. Most
 * adapter-dependent methods quietly do nothing or return a default until setData has run. The
 * agent-description expand callbacks change the shared agentInfo and then redraw the agent card.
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
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.refreshlayout.SmartRefreshLayout;
import com.meituan.like.android.common.view.refreshlayout.header.CommonHeaderView;
import com.meituan.like.android.common.view.refreshlayout.listener.OnRefreshListener;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.imui.base.HalfScreenRecycleView;
import com.sankuai.xm.imui.common.adapter.WrapContentLinearLayoutManager;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.adapter.recycleview.SessionMessageRecycleAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.message.AgentMsgItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives expand and expandable-state callbacks from agent item views because setData registers
 * this view on the adapter.
 */
public class BanbanMsgView extends FrameLayout implements AgentMsgItemView.OnExpandStatusChangeListener {

    public HalfScreenRecycleView msgListView;
    public SmartRefreshLayout refreshLayout;
    public CommonHeaderView headerView;

    public SessionContext sessionInfo;
    /**
     * The same list passed to the adapter; scrollToMsgId, scrollToLatest and isFarFromLatest index
     * into it directly rather than asking the adapter.
     */
    public List<UIMessage> msgList;

    public SessionMessageRecycleAdapter msgAdapter;

    /**
     * Built in initView but attached to the RecyclerView only in setData.
     */
    public LinearLayoutManager layoutManager;
    public Function0 touchDownCallback;
    public AgentInfo agentInfo;

    public BanbanMsgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BanbanMsgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_session_private_chat, this, true);

        refreshLayout = findViewById(R.id.im_sdk_msg_list_swipe);
        headerView = findViewById(R.id.refresh_header_view);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableScrollContentWhenRefreshed(false); // 刷新时，不自动滚动
        // Both touch listeners return false, so scrolling and refresh gestures still work; they
        // only add performClick on ACTION_UP and the touch-down callback.
        refreshLayout.setOnTouchListener(this::onRefreshLayoutTouch);
        msgListView = findViewById(R.id.im_sdk_msg_list);
        msgListView.setOnTouchListener(this::onMsgListTouch);
        msgListView.setVerticalFadingEdgeEnabled(true);
        msgListView.setFadingEdgeLength(ViewUtils.dp2px(getContext(), 70));
        layoutManager = new WrapContentLinearLayoutManager(getContext());
        // Stacking from the end anchors content to the bottom, so a short conversation sits next
        // to the input area instead of the top.
        layoutManager.setStackFromEnd(true);
    }

    public boolean hasStreamMessage() {
        if (msgAdapter == null) {
            return false;
        }
        return IMUIMsgUtils.isHasStreamMessage(msgAdapter.getDataList());
    }

    public boolean isRefreshing() {
        if (refreshLayout == null) {
            return false;
        }
        return refreshLayout.isRefreshing();
    }

    public boolean isFarFromLatest() {
        if (msgList == null || layoutManager == null) {
            return false;
        }
        final int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        final int childCount = layoutManager.getChildCount();
        // True when more than two screens' worth of items lie below the first visible one: 100
        // messages, first visible 40, 10 laid-out children gives 60 > 20.
        return msgList.size() - firstItemPosition > childCount * 2;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (msgAdapter != null) {
            // Releases the adapter when the view leaves the window; the adapter is only recreated
            // by another setData call.
            msgAdapter.onDestroy();
        }
    }

    @Override
    public void onExpandClick(boolean isExpanded) {
        // agentInfo is dereferenced without a check, so setData must have run before the adapter
        // can fire this callback.
        agentInfo.isAgentDescExpanded = isExpanded;
        if (msgAdapter != null) {
            msgAdapter.refreshAgentCard();
        }
        if (agentInfo.isAgentDescExpanded && msgListView != null) {
            // Expanding the description leaves half-screen mode and jumps to the top of the list
            // so the expanded card can be seen.
            msgListView.setShowHalfScreen(false, true);
            msgListView.scrollToPosition(0);
        }
    }

    @Override
    public void onExpandableStatusChange(boolean isExpandable, String shrinkDescription) {
        // Only a real change in expandability updates shrinkDescription and redraws the card, so
        // repeated reports of the same state cost nothing.
        if (agentInfo.isAgentDescExpandable != isExpandable) {
            agentInfo.isAgentDescExpandable = isExpandable;
            agentInfo.shrinkDescription = shrinkDescription;
            if (msgAdapter != null) {
                msgAdapter.refreshAgentCard();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataChanged(boolean isScrollToBottom, boolean withPost) {
        Runnable notifyTask = () -> notifyAdapterChanged(isScrollToBottom);
        // Posting defers the notify to a later main-loop turn, which suits callers off the main
        // thread or mid-layout; the direct path runs on the caller's thread.
        if (withPost) {
            UIHandlerUtils.getMainHandler().post(notifyTask);
        } else {
            notifyTask.run();
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (msgAdapter != null) {
            msgAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    public void setHalfScreenEnable(boolean enable) {
        if (msgListView != null) {
            msgListView.setHalfScreenEnable(enable);
        }
    }

    public int getInnerItemCount() {
        if (msgAdapter == null) {
            return 0;
        }
        return msgAdapter.getInnerItemCount();
    }

    public int getItemCount() {
        if (msgAdapter == null) {
            return 0;
        }
        return msgAdapter.getItemCount();
    }

    public UIMessage getLastUIMessage() {
        if (msgAdapter == null) {
            return null;
        }
        return msgAdapter.getLastUIMessage();
    }

    public void setShowHalfScreen(boolean isShow) {
        if (msgListView != null) {
            // Does nothing when the requested mode already applies; switching into half-screen
            // also jumps to the newest message.
            if (isShow != msgListView.isShowHalfScreen()) {
                msgListView.setShowHalfScreen(isShow, true);
                if (isShow) {
                    scrollToLatest();
                }
            }
        }
    }

    public void refreshItemAsync(final String msgUuid, boolean isAsync) {
        Runnable refreshItemTask = () -> {
            refreshItemByMsgUuid(msgUuid);
        };
        if (isAsync) {
            UIHandlerUtils.getMainHandler().post(refreshItemTask);
        } else {
            refreshItemTask.run();
        }
    }

    public void refreshVisibleItemsAsync(final List<String> msgUuids, boolean isAsync) {
        Runnable refreshItemTask = () -> refreshVisibleItemsByMsgUuids(msgUuids);
        if (isAsync) {
            UIHandlerUtils.getMainHandler().post(refreshItemTask);
        } else {
            refreshItemTask.run();
        }
    }

    /**
     * May be called before or after setData, because setData hands over any list already stored
     * here.
     */
    public void setSessionMsgListDataSource(List<UIMessage> msgList) {
        this.msgList = msgList;
        if (msgAdapter != null) {
            msgAdapter.setSessionMsgListDataSource(msgList);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshLayout.setOnRefreshListener(listener);
    }

    public Pair<Integer, Integer> getVisibleItemPosition() {
        // No null checks here; layoutManager is always set by initView. Each value is -1 when
        // nothing is laid out.
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        return new Pair<>(startPosition, endPosition);
    }

    public List<String> getVisibleItemMsgIds() {
        if (layoutManager == null || msgAdapter == null) {
            return null;
        }
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        List<String> msgIds = new ArrayList<>();
        for (int i = startPosition; i <= endPosition; i++) {
            UIMessage uiMessage = msgAdapter.getItemData(i);
            if (uiMessage != null) {
                long msgId = uiMessage.getMsgID();
                // Messages whose id is 0 are left out, so the result can be shorter than the
                // visible range; it is null only before setData.
                if (msgId != 0) {
                    msgIds.add(String.valueOf(msgId));
                }
            }
        }
        return msgIds;
    }

    public void scrollToMsgId(long msgId) {
        if (layoutManager == null || msgList == null || msgList.isEmpty()) {
            return;
        }

        // Linear search of msgList; the first message whose id matches wins, and an unknown id
        // leaves the scroll unchanged.
        for (int i = 0; i < msgList.size(); i++) {
            UIMessage uiMessage = msgList.get(i);
            if (uiMessage.getMsgID() == msgId) {
                int offset = 0;
                if (msgListView != null) {
                    // An offset of half the list height places the found message's top edge near
                    // the vertical middle instead of flush with the top.
                    offset = msgListView.getHeight() / 2;
                }
                layoutManager.scrollToPositionWithOffset(i, offset);
                return;
            }
        }
    }

    public void scrollToItemWithOffset(int position, int offset) {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    public int getChildPositionAt(float x, float y) {
        if (msgListView != null) {
            View targetView = msgListView.findChildViewUnder(x, y);
            if (targetView != null) {
                int targetAt = msgListView.getChildAdapterPosition(targetView);
                // Results are clamped to at least 2: a point over adapter position 0 yields 2, as
                // does a point over no child; -1 only when the list view is absent.
                return Math.max(targetAt, 2);// 位置不小于 2
            } else {
                return 2;
            }
        }
        return -1;
    }

    public void clearMessages() {
        // msgList must be non-null here; it is emptied in place, so the adapter sees the same
        // cleared list.
        msgList.clear();
        notifyDataChanged(false, false);

        // 发送欢迎语
        sendInitMessages(msgList);
        notifyDataChanged(false, false);
    }

    public Pair<Boolean, Integer> sendInitMessages(List<UIMessage> messageList) {
        // Returns (inserted?, count). A list whose first entry the factory reports as an empty
        // general message is left untouched and yields (false, 0), as does a negative size.
        int totalCount = CollectionUtils.size(messageList);
        int insertCount = 0;
        boolean isInitMsgContent = false;
        if (totalCount > 0) {
            UIMessage firstData = messageList.get(0);
            if (AgentMessageFactory.isEmptyGeneralMessage(firstData)) {
                LogUtil.logDebug("BanbanMsgView: totalCount = " + totalCount);
                return new Pair<>(false, 0);
            }
        } else if (totalCount < 0) {
            LogUtil.logDebug("BanbanMsgView: totalCount = " + totalCount);
            return new Pair<>(false, 0);
        }

        LogUtil.logDebug("BanbanMsgView sendInitMessage...");
        isInitMsgContent = true;
        // Needs sessionInfo and agentInfo, so setData must have run; the factory inserts straight
        // into the list it is given and reports how many it added.
        insertCount = AgentMessageFactory.addProfileAndGreetingMessages(sessionInfo.getSessionId(), agentInfo, messageList);
        return new Pair<>(isInitMsgContent, insertCount);
    }

    private void refreshItemByMsgUuid(String msgUuid) {
        if (msgAdapter != null && !TextUtils.isEmpty(msgUuid)) {
            int position = msgAdapter.getUIMessageIndex(msgUuid); //RecyclerView用adapterPosition
            // A positive index gets a single item update with payload -1; index 0 or a missing
            // uuid (negative) falls back to a full data-set refresh.
            if (position > 0) {
                msgAdapter.notifyItemChanged(position, -1);
            } else {
                notifyDataChanged(false, false);
            }
        }
    }

    private void refreshVisibleItemsByMsgUuids(final List<String> msgUuids) {
        if (msgAdapter == null || msgUuids == null || msgUuids.isEmpty()) {
            return;
        }
        int[] indexArray = new int[msgUuids.size()];
        boolean isHasNotExistUuid = false;
        // All uuids are resolved first so the method can choose between one full refresh and
        // targeted updates: ["a","b"] at [3,5] updates items 3 and 5, while ["a",""] marks an
        // unknown entry.
        for (int i = 0; i < msgUuids.size(); i++) {
            String uuid = msgUuids.get(i);
            if (TextUtils.isEmpty(uuid)) {
                indexArray[i] = -1;
                isHasNotExistUuid = true;
                continue;
            }
            int startPosition = msgAdapter.getUIMessageIndex(uuid); //RecyclerView用adapterPosition
            indexArray[i] = startPosition;
            if (startPosition < 0) {
                isHasNotExistUuid = true;
            }
        }
        if (isHasNotExistUuid) {
            // Any empty or unknown uuid triggers a single full refresh and a log report instead of
            // partial updates at invalid positions.
            notifyDataChanged(false, false);
            LogUtil.reportLoganWithTag("BanbanMsgView", "refreshVisibleItemViewByMsgUuidArray isHasNotExistUuid");
        } else {
            for (int i = 0; i < indexArray.length; i++) {
                int startPosition = indexArray[i];
                msgAdapter.notifyItemChanged(startPosition, -1);
            }
        }
    }

    public void showNoData() {
        if (refreshLayout != null) {
            // The header view switches to its no-data state; the check is on refreshLayout, not
            // headerView.
            headerView.setNoDataView();
        }
    }

    private boolean onRefreshLayoutTouch(View view, MotionEvent event) {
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

    private void notifyAdapterChanged(boolean isScrollToBottom) {
        if (msgAdapter != null) {
            msgAdapter.notifyDataSetChanged();
            // Scrolling happens only when an adapter exists, and it uses msgList's size rather
            // than the adapter's item count.
            if (isScrollToBottom) {
                scrollToLatest();
            }
        }

    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        msgListView.addOnScrollListener(listener);
    }

    public void scrollToLatest() {
        if (layoutManager == null || msgList == null) {
            return;
        }
        // Scrolls to the last index of msgList; an empty list yields -1.
        layoutManager.scrollToPosition(msgList.size() - 1);
    }

    public void setOnTouchDownListener(Function0 callback) {
        this.touchDownCallback = callback;
    }

    public void notifyItemRemovedAt(int position) {
        if (msgAdapter != null) {
            msgAdapter.notifyItemRemoved(position);
            // Call only after the item has left the data list: the range rebinds every later item
            // with its new position, e.g. 10 items left and position 3 rebind items 3 to 9.
            msgAdapter.notifyItemRangeChanged(position, msgAdapter.getItemCount() - position);
        }
    }

    public void setData(AgentInfo agentInfo, SessionContext sessionInfo, IEmotionProcessor emotionProcessor) {
        this.agentInfo = agentInfo;
        this.sessionInfo = sessionInfo;
        // Each call builds a new adapter bound to the given agent and session; the expand
        // callbacks it fires land back in this view.
        msgAdapter = new SessionMessageRecycleAdapter(agentInfo, sessionInfo, emotionProcessor);
        msgAdapter.setAgentItemExpandCallback(this);
        msgListView.setLayoutManager(layoutManager);
        msgListView.setAdapter(msgAdapter);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turning off change animations keeps the notifyItemChanged updates used here from
        // cross-fading the message views.
        itemAnimator.setSupportsChangeAnimations(false);
        msgListView.setItemAnimator(itemAnimator);
        if (msgList != null) {
            msgAdapter.setSessionMsgListDataSource(msgList);
        }
        // Half-screen mode starts disabled; setHalfScreenEnable switches it on later.
        msgListView.setHalfScreenEnable(false);
    }

    public void finishRefreshing() {
        // finishRefresh is called only while a refresh is running, so extra calls are harmless.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    public RecyclerView getHostView() {
        return msgListView;
    }

    /**
     * This method and the short ones below forward to other members under different names, keeping
     * their null checks and behaviour.
     */
    public void finishRefresh() {
        finishRefreshing();
    }

    public void setNoMoreData() {
        showNoData();
    }

    public int getPositionAt(float x, float y) {
        return getChildPositionAt(x, y);
    }

    /**
     * 距最新消息超过两屏
     */
    public boolean isAwayFromBottom() {
        return isFarFromLatest();
    }

    /**
     * 最后一条消息不在屏幕内
     */
    public boolean isBottomHidden() {
        if (layoutManager == null || msgAdapter == null || msgAdapter.getItemCount() == 0) {
            return false;
        }
        // The adapter's item count is used here, so an adapter with 20 items whose last visible
        // position is 17 reports true.
        return layoutManager.findLastVisibleItemPosition() < msgAdapter.getItemCount() - 1;
    }

    /**
     * 用户正在上翻查看历史消息
     */
    public boolean isBrowsingHistory() {
        return isBottomHidden();
    }

    /**
     * position 处的消息已从列表移除
     */
    public void refreshItem(int position) {
        notifyItemRemovedAt(position);
    }

    /**
     * 清空消息并重新放入欢迎语
     */
    public void reset() {
        clearMessages();
    }

    public void scrollToBottom(boolean isScrollToBottom, boolean withPost) {
        // Despite the name, this always runs a full data-set refresh; the scroll to the newest
        // message is optional.
        notifyDataChanged(isScrollToBottom, withPost);
    }

    public void updateMessage(String msgUuid, boolean isAsync) {
        refreshItemAsync(msgUuid, isAsync);
    }

    public void updateMessages(List<String> msgUuids, boolean isAsync) {
        refreshVisibleItemsAsync(msgUuids, isAsync);
    }
}
