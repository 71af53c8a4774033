/*
 * Shows a paged list of voice-call record messages for one agent and call session, with a
 * multi-select mode for sharing selected messages or turning them into a plot card. onCreate reads
 * the agent, call session id, session id and feed item id from the intent, builds the views, then
 * requests the first page. Each page is appended to msgList, and the whole list is converted into
 * UI messages for CallRecordsMessageAdapter. Selection lives in the static SelectedMessageStore,
 * which is fed by EventBus events from the message views and by the quick-select button, and is
 * cleared on create, on leaving multi-select and on destroy. The share and plot-card buttons are
 * enabled only while that store holds at least one message.
 */
package com.meituan.like.android.im.voicecall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.dialog.ManualDialogFragment;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.voicecall.VoiceCallRecordMsg;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.MrnRouterUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.LoadErrorLayout;
import com.meituan.like.android.common.view.LoadingLayout;
import com.meituan.like.android.common.view.NormalTitleView;
import com.meituan.like.android.common.view.refreshlayout.SmartRefreshLayout;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.like.android.share.SharingActivity;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.event.StateChangeEvent;
import com.sankuai.xm.imui.session.event.MsgSelectedEvent;
import com.sankuai.xm.imui.session.manager.SelectedMessageStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

public class CallRecordsActivity extends BaseActivity {

    private static final String TAG = "CallRecordsActivity";
    private static final String KEY_AGENT_INFO = "agent";
    private static final String KEY_RTC_SESSION_ID = "rtcSessionId";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_FEED_ITEM_ID = "feedItemId";
    /**
     * Number of records asked for per request; the value 50 is also written into the quick
     * button's counter text.
     */
    private static final int PAGE_SIZE = 50;
    private LoadErrorLayout layoutError;
    private LoadingLayout layoutLoading;
    private View layoutEmpty;
    private SmartRefreshLayout layoutRefresh;
    private View multiSelectContainer;
    private TextView quickButton;
    private NormalTitleView layoutTitle;

    private RecyclerView msgRecyclerView;
    private CallRecordsMessageAdapter adapter;
    private AgentInfo agentInfo;
    private String rtcSessionId;
    private SessionId sessionId;
    private String feedItemId;
    /**
     * Count of pages already received. The request asks for curPage + 1, so server pages start at
     * 1, and 0 means the first page has not arrived yet, which decides whether the loading, empty
     * or error screens are used.
     */
    private int curPage = 0;
    /**
     * Holds every record received so far, across all pages; it is rebuilt into UI messages after
     * each page.
     */
    private final List<VoiceCallRecordMsg> msgList = new ArrayList<>();

    private View layoutShare;
    private View createPlotCard;
    /**
     * Holds the multi-select flag shared with the adapter; it is created in initView and is null
     * before then.
     */
    private SessionContext sessionContext;

    @Override
    public void onBackPressed() {
        // While multi-select is on, back leaves that mode instead of closing the screen.
        if (sessionContext != null && sessionContext.isMultiSelect()) {
            setMultiSelect(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_call_records);

        if (intent != null) {
            agentInfo = intent.getParcelableExtra(KEY_AGENT_INFO);
            rtcSessionId = intent.getStringExtra(KEY_RTC_SESSION_ID);
            sessionId = intent.getParcelableExtra(KEY_SESSION_ID);
            feedItemId = intent.getStringExtra(KEY_FEED_ITEM_ID);
        }

        // Both the agent and the call session id are needed for the request and the title, so the
        // screen closes before any view is built or EventBus registration happens.
        if (agentInfo == null || StringUtils.isEmpty(rtcSessionId)) {
            LogUtil.reportRaptor(CallRecordsActivity.class, TAG, "VoiceCallActivity agent info null");
            finish();
            return;
        }

        initView();
        getCallRecords();

        // Clears the static store so selections made on another screen do not carry over.
        // Registration comes after initView because the event handlers use quickButton and the
        // bottom menu views.
        SelectedMessageStore.clear();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared selection store, stops event delivery and releases the TTS player on
        // the way out.
        SelectedMessageStore.clear();
        EventBus.getDefault().unregister(this);
        TtsPlayManager.getInstance().release("CallRecordsActivity onDestroy");
    }

    /**
     * Starts this screen. feedItemId is put in only when it is non-empty, so otherwise the
     * activity reads null for it.
     */
    public static void open(Activity activity, AgentInfo agentInfo, String rtcSessionId, SessionId sessionId, String feedItemId) {
        Intent intent = new Intent(activity, CallRecordsActivity.class);
        intent.putExtra(KEY_AGENT_INFO, agentInfo);
        intent.putExtra(KEY_RTC_SESSION_ID, rtcSessionId);
        intent.putExtra(KEY_SESSION_ID, sessionId);
        if (!StringUtils.isEmpty(feedItemId)) {
            intent.putExtra(KEY_FEED_ITEM_ID, feedItemId);
        }
        activity.startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        initTitle();
        layoutError = findViewById(R.id.layout_error);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutEmpty = findViewById(R.id.layout_empty);
        layoutRefresh = findViewById(R.id.layout_refresh);
        multiSelectContainer = findViewById(R.id.multi_select_bottom_container);
        layoutShare = findViewById(R.id.menu_share);
        createPlotCard = findViewById(R.id.menu_create_plot_card);
        msgRecyclerView = findViewById(R.id.recycle_view);

        layoutTitle.setTitleContent(String.format("与%s的通话记录", agentInfo.name));
        msgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sessionContext = new SessionContext(sessionId, agentInfo, "", feedItemId, false);
        adapter = new CallRecordsMessageAdapter(agentInfo, sessionContext);
        msgRecyclerView.setAdapter(adapter);

        // Pull-to-refresh is off. Reaching the end of the list triggers getCallRecords, which
        // fetches page curPage + 1.
        layoutRefresh.setEnableRefresh(false);
        layoutRefresh.setEnableLoadMore(true);
        layoutRefresh.setOnLoadMoreListener(refreshLayout -> getCallRecords());

        layoutTitle.setBackClickListener(v -> handleBackClickEvent());
        layoutShare.setOnClickListener(v -> shareMsg());
        createPlotCard.setOnClickListener(v -> createPlotCard());
        // Retry reuses curPage. After a first-page failure it is still 0, so page 1 is fetched
        // again with the loading screen.
        layoutError.setRetryClickListener(v -> getCallRecords());

        quickButton = findViewById(R.id.multi_select_quick_button);
        // Finds the list row lying at the button's x/y, then marks that row and every row after it
        // as selected. The store's isFull check stops new additions once it is full.
        quickButton.setOnClickListener(v -> {
            if (sessionContext != null) {
                View child = msgRecyclerView.findChildViewUnder(v.getX(), v.getY());
                if (child != null) {
                    int position = msgRecyclerView.getChildAdapterPosition(child);
                    if (position >= 0) {
                        List<UIMessage> uiMessages = adapter.getDataList();
                        // Walks from the hit row to the last index inclusive. Null entries are
                        // skipped, and once the store is full the remaining rows are left
                        // untouched.
                        for (int i = position, size = uiMessages.size() - 1; i <= size; i++) {
                            UIMessage msg = uiMessages.get(i);
                            if (msg != null && !SelectedMessageStore.isFull()) {
                                msg.setMultiSelected(true);
                                SelectedMessageStore.addIfAbsent(msg);
                            }
                        }
                        // The count is size - position; for example, position 3 in a list of 10
                        // refreshes rows 3 to 9, which is 7 rows.
                        adapter.notifyItemRangeChanged(position, uiMessages.size() - 1 - position + 1);
                    }
                }
                int count = SelectedMessageStore.size();
                quickButton.setText("点击选择以下消息（已选" + count + "/50）");
                onSelectMessageChange();
                reportQuickSelectClick();
                // The count is read after the loop, so the toast appears only when the store is
                // still empty, including when no row lay under the button.
                if (count == 0) {
                    KLToast.showShort(this, "没有选中任何消息");
                }
            }
        });
    }

    private void reportQuickSelectShow() {
        StatisticsUtils.viewEvent(this,"b_smartassistant_cm7nohc4_mv", getPageCid());
    }
    private void reportQuickSelectClick() {
        StatisticsUtils.clickEvent(this,"b_smartassistant_cm7nohc4_mc",getPageCid());
    }

    private void initTitle() {
        layoutTitle = findViewById(R.id.layout_title);
        // Pushes the title bar down by the status bar height through its top margin.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams)layoutTitle.getLayoutParams();
        relativeLayout.topMargin = statusBarHeight;
        layoutTitle.setLayoutParams(relativeLayout);
    }

    /**
     * Fetches the next page on the main thread. A first-page call switches to the loading screen
     * and later to the normal, empty or error screen. Later pages leave the current screen in
     * place unless they return data.
     */
    private void getCallRecords() {
        // Taken before the request, so both callbacks use the page state from the moment of the
        // call.
        boolean isFirstPage = curPage == 0;
        if (isFirstPage) {
            showLayout("pageLoading");
        }
        BusinessApiService.getInstance().apis.getVoiceCallRecords(rtcSessionId, curPage + 1, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (layoutRefresh != null) {
                        // Ends the load-more spinner on both success and failure, so it never
                        // stays visible.
                        layoutRefresh.finishLoadMore();
                    }
                    // Only a non-empty list is shown. An empty later page keeps the existing list,
                    // while an empty first page shows the empty screen.
                    if (response != null && response.data != null && !CollectionUtils.isEmpty(response.data.list)) {
                        showLayout("pageNormal");
                        handleData(response.data.list, isFirstPage, response.data.total);
                    } else {
                        if (isFirstPage) {
                            showLayout("pageEmpty");
                        }
                    }
                    // Advances after every successful response, even an empty one. Errors do not
                    // advance it, so a retry or another load-more asks for the same page again.
                    curPage++;
                    LogUtil.reportLoganWithTag(TAG, "获取语音通话，" + agentInfo.agentId + " " + response);
                }, e -> {
                    if (layoutRefresh != null) {
                        layoutRefresh.finishLoadMore();
                    }
                    if (isFirstPage) {
                        showLayout("pageError");
                    }
                    LogUtil.reportRaptor(CallRecordsActivity.class, TAG, "获取语音通话记录失败 " + agentInfo.agentId + e);
                });
    }

    /**
     * Appends a page, or replaces everything on the first page, then updates the no-more-data flag
     * and hands the full list to the adapter.
     */
    private void handleData(List<VoiceCallRecordMsg> callRecordMsgList, boolean isFirstPage, int total) {
        if(isFirstPage){
            msgList.clear();
        }
        msgList.addAll(callRecordMsgList);
        //判断是否已经加载了所有数据
        layoutRefresh.setNoMoreData(msgList.size() >= total);

        // The whole accumulated list is converted again each time, not just the new page.
        adapter.setSessionMsgListDataSource(com.meituan.like.android.im.voicecall.helper.VoiceCallHelper.handleCallRecords(agentInfo, msgList));
    }

    /**
     * The title's back control follows the same rule as the system back key, but it calls finish
     * directly.
     */
    private void handleBackClickEvent() {
        if (sessionContext != null && sessionContext.isMultiSelect()) {
            setMultiSelect(false);
        } else {
            finish();
        }
    }

    /**
     * Records the share click with the current number of selected messages.
     */
    private void shareMsg() {
        SharingActivity.shareChatRecord(this, agentInfo,getPageCid());
        reportButtonClick("分享", SelectedMessageStore.size());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setMultiSelect(boolean select) {
        if (select) {
            onSelectMessageChange();
            reportQuickSelectShow();
        } else {
            SelectedMessageStore.clear();
        }
        // Runs after any clear, so leaving multi-select resets the counter text to 0.
        resetQuickSelectButton();
        sessionContext.setMultiSelect(select);
        adapter.notifyDataSetChanged();
        layoutTitle.setBackImage(select ? R.drawable.ic_close : R.drawable.icon_back);
        multiSelectContainer.setVisibility(select ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutRefresh.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, select ? ViewUtils.dp2px(this, 72F) : 0);
        layoutRefresh.setLayoutParams(layoutParams);
    }

    private void resetQuickSelectButton() {
        if (quickButton != null) {
            int count = SelectedMessageStore.size();
            quickButton.setText("点击选择以下消息（已选" + count + "/50）");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMultiSelectEvent(StateChangeEvent event) {
        if (event == null) return;
        setMultiSelect(event.enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void OnMsgSelected(MsgSelectedEvent event) {
        if (event.getMessage() == null) {
            return;
        }
        if (!event.isSelected()) {
            SelectedMessageStore.remove(event.getMessage());
        } else {
            if (!SelectedMessageStore.contains(event.getMessage())) {
                SelectedMessageStore.add(event.getMessage());
            }
        }
        onSelectMessageChange();
        int count = SelectedMessageStore.size();
        quickButton.setText("点击选择以下消息（已选" + count + "/50）");
    }

    /**
     * Enables share and plot-card when at least one message is selected, and disables them with
     * 0.6 alpha when none is. Each view is changed only when its current enabled state differs.
     */
    public void onSelectMessageChange() {
        if (SelectedMessageStore.isEmpty()) {
            if (layoutShare.isEnabled()) {
                layoutShare.setEnabled(false);
                layoutShare.setAlpha(0.6f);
            }
            if (createPlotCard.isEnabled()) {
                createPlotCard.setEnabled(false);
                createPlotCard.setAlpha(0.6f);
            }
        } else {
            if (!layoutShare.isEnabled()) {
                layoutShare.setEnabled(true);
                layoutShare.setAlpha(1f);
            }
            if (!createPlotCard.isEnabled()) {
                createPlotCard.setEnabled(true);
                createPlotCard.setAlpha(1F);
            }
        }
    }

    /**
     * Always dismisses the loading view first. Any name other than the three listed, as with
     * "pageNormal", shows the list and the refresh layout and hides error and empty.
     */
    private void showLayout(String pageType) {
        layoutLoading.dismissLoading();
        switch (pageType) {
            case "pageError":
                ViewUtils.setViewVisibility(View.GONE, msgRecyclerView, layoutEmpty, layoutRefresh);
                layoutError.setVisibility(View.VISIBLE);
                break;
            case "pageLoading":
                ViewUtils.setViewVisibility(View.GONE, layoutEmpty, msgRecyclerView, layoutError, layoutRefresh);
                layoutLoading.showLoading();
                break;
            case "pageEmpty":
                ViewUtils.setViewVisibility(View.GONE, layoutError, msgRecyclerView, layoutRefresh);
                layoutEmpty.setVisibility(View.VISIBLE);
                break;
            default:
                ViewUtils.setViewVisibility(View.GONE, layoutError, layoutEmpty);
                msgRecyclerView.setVisibility(View.VISIBLE);
                layoutRefresh.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Splits the selection into messages that can go into a plot card and ones that cannot. If any
     * cannot, a dialog names the blocked kinds and its confirm continues with only the usable
     * ones. Otherwise all selected messages are passed on.
     */
    private void createPlotCard() {
        List<UIMessage> usedMessageList = SelectedMessageStore.getMessages();
        if (CollectionUtils.isEmpty(usedMessageList)) {
            return;
        }
        List<UIMessage> list = new ArrayList<>();
        boolean existMsgCannotBeUsed = false;
        boolean containAudio = false;
        boolean containCallRecords = false;
        for (UIMessage usedMessage : usedMessageList) {
            if (usedMessage.canBeUsedToCreatePlotCard()) {
                list.add(usedMessage);
            } else {
                existMsgCannotBeUsed = true;
                if (usedMessage.isMusicCard()) {
                    containAudio = true;
                } else if (usedMessage.isCallRecordCard()) {
                    containCallRecords = true;
                }
            }
        }
        // The label names music cards, call records, both (music first), or a generic wording when
        // the blocked messages are of neither kind.
        if (existMsgCannotBeUsed) {
            String tcContent = "";
            if (containAudio) {
                tcContent = "音乐卡片";
                if (containCallRecords) {
                    tcContent += "和通话记录";
                }
            } else if (containCallRecords) {
                tcContent = "通话记录";
            } else {
                tcContent = "部分内容";
            }
            showCreatePlotCardBottomDialog("您选中的消息中的" + tcContent + "不可创建剧情卡，点击确认按钮过滤选中的" + tcContent, list);
            return;
        }
        jumpToCreatePlotCard(list);
    }

    private void showCreatePlotCardBottomDialog(String contentText, List<UIMessage> messages) {
        ManualDialogFragment.Builder builder = ManualDialogFragment.Builder.getInstance();
        ManualDialogFragment dialogFragment = builder.setContentText(contentText)
                .setCancelButtonText("取消")
                .setConfirmButtonText("确认")
                .setConfirmButtonClickListener(v -> {
                    jumpToCreatePlotCard(messages);
                }).build();
        dialogFragment.show(this, "createPlotCardDialog");
    }

    /**
     * Opens plot-card creation, records the click with the message count, then leaves multi-select
     * 200 ms later on the UI thread. Leaving multi-select clears the store.
     */
    private void jumpToCreatePlotCard(List<UIMessage> messages) {
        if (sessionContext != null) {
            MrnRouterUtil.gotoCreatePlotCard(this, agentInfo, messages);
            reportButtonClick("剧情卡", messages.size());
            UIHandlerUtils.runOnUiThreadDelayed(() -> setMultiSelect(false), 200);
        }
    }

    private void reportButtonClick(String buttonName, int messageCount) {
        // Sends an empty agent id when agentInfo is null.
        Map<String, Object> params = new HashMap<>(3);
        params.put("agent_id", agentInfo != null ? agentInfo.agentId : "");
        params.put("button_name", buttonName);
        params.put("message_count", messageCount);
        StatisticsUtils.clickEvent(this, "b_smartassistant_cagxti5f_mc", getPageCid(), StatisticsUtils.createValLab(params));
    }

    @Override
    public String getPageCid() {
        return "c_smartassistant_d1sr0emv";
    }

    @Override
    public Map<String, Object> getPageViewCustomData() {
        Map<String, Object> params = new HashMap<>(1);
        // The page-view data uses "-1" as the agent id when agentInfo is null.
        params.put("agent_id", agentInfo != null ? agentInfo.agentId : "-1");
        return params;
    }
}
