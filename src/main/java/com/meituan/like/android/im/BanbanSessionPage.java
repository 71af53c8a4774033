/*
 * Runs one chat screen with an agent. init stores the agent, entry data and target message, builds
 * the session id and SessionContext, and attaches the presenter. initViews then binds the layout,
 * starts the first message query and wires the send panel, widget panel and message list. The
 * presenter's getMessageList() list is shared: msgView gets it as its data source, and presenter
 * callbacks, the widget adapter and the send path edit it before telling msgView to scroll or
 * refresh. While the page is resumed, received and greeting text goes to the TTS player, and
 * onActivityDestroy releases every helper.
 */
package com.meituan.like.android.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rentenia.android.toast.Toaster;
import com.meituan.like.android.R;
import com.meituan.like.android.common.dialog.CommonDialogActivity;
import com.meituan.like.android.common.monitor.ReceiveMsgTimeoutMonitor;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.review.UserReviewManager;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.DeviceInfoUtil;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.MrnRouterUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.utils.WaterMarkUtil;
import com.meituan.like.android.common.view.LoadingLayout;
import com.meituan.like.android.common.view.NotificationGuideView;
import com.meituan.like.android.common.view.refreshlayout.api.RefreshLayout;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.manager.guide.GreetingGuideManager;
import com.meituan.like.android.im.manager.tts.TtsConfig;
import com.meituan.like.android.im.manager.tts.TtsItem;
import com.meituan.like.android.im.manager.tts.TtsMonitor;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.like.android.im.view.BanBanTitleBarView;
import com.meituan.like.android.im.view.SessionTitleBarApi;
import com.meituan.passport.PassportHelper;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.base.db.DBState;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.base.HalfScreenRecycleView;
import com.sankuai.xm.imui.common.panel.BanbanSendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.helper.KeyboardHelper;
import com.sankuai.xm.imui.common.util.ErrorUtils;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.ISessionPresenter;
import com.sankuai.xm.imui.session.ISessionView;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.event.BackTraceEvent;
import com.sankuai.xm.imui.session.event.ResetEvent;
import com.sankuai.xm.imui.session.event.WidgetEvent;
import com.sankuai.xm.imui.session.manager.IllegalMsgManager;
import com.sankuai.xm.imui.session.manager.MultiSelectManager;
import com.sankuai.xm.imui.session.presenter.SessionPresenter;
import com.sankuai.xm.imui.session.view.chat.BanbanMsgView;
import com.sankuai.xm.imui.session.view.chat.ChatBackgroundView;
import com.sankuai.xm.imui.session.widget.SessionWidgetPanel;
import com.sankuai.xm.login.LoginManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends ChatPresenter while implementing ISessionView, so the same object is the view that init
 * attaches the SessionPresenter to and the listener it adds to SessionContext.
 */
public class BanbanSessionPage extends ChatPresenter implements ISessionView {
    private static final String TAG = "BanBanSessionPage";

    /**
     * Entry source from init. It is sent as page_source in the send-click and page-view reports
     * and is handed to SessionContext.
     */
    public String pageSource;

    /**
     * Optional task id from init; both reports send an empty string in its place when it is null.
     */
    public String taskId;

    /**
     * Bound in initViews. Most callers null-check it, so callbacks that arrive when it is unset do
     * nothing.
     */
    public BanbanSendPanelView sendPanel;

    public BanBanTitleBarView titleBarView;

    public ChatBackgroundView chatBackground;

    public LinearLayout visitorHintLayout;

    /**
     * Message list view. It reads the presenter's message list directly, so any edit to that list
     * must be followed by a refresh or scroll call on this view.
     */
    public BanbanMsgView msgView;

    public NotificationGuideView notificationGuideView;

    public LoadingLayout loadingLayout;

    public SessionWidgetPanel widgetPanel;

    /**
     * Created in initKeyboardHelper before setupSendPanel hands it to the send panel;
     * onActivityDestroy detaches it and sets it to null.
     */
    public KeyboardHelper keyboardHelper;

    public SessionContext sessionContext;

    public FragmentActivity activity;

    public AgentInfo agentInfo;
    public SessionId sessionId;

    /**
     * True between onActivityResume and onActivityPause. It gates TTS of received messages,
     * final-reply counting and the greeting guide.
     */
    public boolean isResumed;

    /**
     * Cached by onKeyboardToggle from keyboardHelper and returned by isInputActive.
     */
    public boolean keyboardVisible;

    public View scrollToLastButton;
    /**
     * Cleared while the list moves outside the idle state and set again when scrolling goes idle;
     * onViewHidden jumps to the latest message only while it is true.
     */
    public boolean autoScroll = true;
    /**
     * Message id the page should open at. -1 means none, and init arms pendingInitialScroll only
     * for values above zero.
     */
    public long targetMsgId = -1;
    /**
     * Stays true until tryScrollToInitialMessage either finds the target or sees the final page
     * without it.
     */
    public boolean pendingInitialScroll = false;

    /**
     * Final, so the list it owns stays the same object that msgView and the widget adapter hold.
     */
    public final ISessionPresenter presenter = new SessionPresenter();

    /**
     * Posts onto the main looper. onActivityDestroy drops all pending posts, including the 10 s
     * refresh stop and the review dialog.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Told about each sent uuid and each received batch. It is ended and set to null on destroy,
     * which is why every caller null-checks it.
     */
    public ReceiveMsgTimeoutMonitor receiveTimeoutMonitor = new ReceiveMsgTimeoutMonitor();
    public FrameLayout rootView;
    /**
     * Set only when scheduleConnectCheck found the IM client not connected; unsubscribed and
     * cleared on destroy.
     */
    public Subscription connectCheckSubscription = null;

    /**
     * Time of the last init-message send in onQueryMsgResult. The widget adapter delays its list
     * scroll when an event arrives within REQUEST_DELAY_TIME ms of it.
     */
    public long lastQueryTime = 0;

    // 上次提示换话题的时间
    public long lastToastTime;
    /**
     * Top message captured when a pull refresh starts. When a previous page arrives,
     * onQueryMsgResult looks up this message's new index and scrolls there.
     */
    public UIMessage pendingMessage;
    /**
     * Milliseconds; compared against the time since lastQueryTime.
     */
    private static final int REQUEST_DELAY_TIME = 17;

    /**
     * Posted 10 seconds after each pull refresh, so the refresh indicator stops even if no
     * first-page result calls finishRefresh.
     */
    private void refreshMsgView() {
        if (msgView != null) {
            msgView.finishRefresh();
        }
    }

    /**
     * Set by onQueryMsgResult when a first page arrives with page type 1.
     */
    public boolean needsRefresh = false;

    /**
     * Records the current top message so onQueryMsgResult can keep it in place, arms the 10 s
     * fallback that stops the refresh indicator, then asks the presenter to query messages with
     * argument 2. With an empty list, pendingMessage keeps its earlier value.
     */
    private void onPullRefresh(RefreshLayout refreshLayout) {
        LogUtil.reportLoganWithTag(TAG, "BanBanSessionPageOnRefresh");
        if (!presenter.getMessageList().isEmpty()) {
            pendingMessage = presenter.getMessageList().get(0);
        }
        mainHandler.postDelayed(this::refreshMsgView, 10 * 1000);
        presenter.queryMessages(2);
    }

    /**
     * Listener set on the send panel in setupSendPanel. Code -2 jumps to the latest message (when
     * autoScroll is on) and sets the background's bottom height to 0. Code 2 leaves half-screen
     * mode and applies data, parsed as an integer, as the new bottom height. Code 3 stops TTS, and
     * other codes are ignored.
     */
    private void handleSendPanelEvent(int eventCode, String data) {
        switch (eventCode) {
            case -2:
                onViewHidden();
                chatBackground.updateBottomHeightDelayed(0);
                break;
            case 2:
                if (msgView != null) {
                    msgView.setShowHalfScreen(false);
                }
                // A non-numeric data string is only logged and the background height stays as it
                // was. For example, "300" sets 300 while "abc" changes nothing.
                try {
                    int i = Integer.parseInt(data);
                    chatBackground.updateBottomHeightDelayed(i);
                } catch (NumberFormatException e) {
                    LogUtil.logDebug("initSendPanel NumberFormatException: " + e);
                }
                break;
            case 3:
                TtsPlayManager.getInstance().stopPlay("SessionPage tts暂停播放");
                break;
            default:
                break;
        }
    }

    /**
     * Title bar calendar action. When logged in it opens the calendar page for this agent's id;
     * otherwise it starts login with the page cid used across this class.
     */
    private void onCalendarClick(View view) {
        if (PassportHelper.isLogin()) {
            MrnRouterUtil.gotoBanbanCalendarPage(getHostActivity(), agentInfo.agentId);
        } else {
            PassportHelper.login(getHostActivity(), "c_smartassistant_w5ho3tjk");
        }
    }

    /**
     * Same login gate as onCalendarClick, but it opens the identity settings page and passes the
     * whole agentInfo.
     */
    private void onMoreClick(View view) {
        if (PassportHelper.isLogin()) {
            MrnRouterUtil.gotoBanbanIdentitySetting(getHostActivity(), agentInfo);
        } else {
            PassportHelper.login(getHostActivity(), "c_smartassistant_w5ho3tjk");
        }
    }

    /**
     * Tapping the visitor hint starts login. It does nothing after destroy, when activity is null.
     */
    private void onVisitorHintClick(View v) {
        if (activity != null) {
            PassportHelper.login(activity, "c_smartassistant_w5ho3tjk");
        }
    }

    /**
     * Jumps to the newest message and hides the button right away, instead of waiting for the
     * scroll listener's idle check to hide it.
     */
    private void onScrollToLastClick(View view) {
        msgView.scrollToLatest();
        scrollToLastButton.setVisibility(View.GONE);
        LogUtil.reportLoganWithTag(TAG, "ivScrollToLastImageView Click");
    }

    /**
     * Posted 2 s after the final-reply count reaches the review round. The activity check covers a
     * run after the page was torn down.
     */
    private void tryShowAppReviewDialog() {
        if (activity != null) {
            UserReviewManager.getInstance().tryToShowAppReviewDialog(activity, "c_smartassistant_w5ho3tjk");
        }
    }

    /**
     * Runs on the main thread through setInputEnabled. It re-pins the list to the bottom without
     * more-message checks, leaves half-screen mode when the flag is true, and passes the flag to
     * the title bar's setBackIconClose.
     */
    private void onKeyboardChanged(boolean keyboardVisible) {
        updateListScroll(false, false);
        if (keyboardVisible && msgView != null) {
            msgView.setShowHalfScreen(false);
        }
        getChatView().setBackIconClose(keyboardVisible);
    }

    /**
     * Keyboard callback given to KeyboardHelper. It keeps keyboardVisible up to date and lifts the
     * scroll-to-last button above the keyboard. For example, with a 300 px keyboard and 120 dp =
     * 360 px at 3x density, the bottom margin becomes 660 px; with the keyboard hidden it returns
     * to 360 px.
     */
    private void onKeyboardToggle() {
        keyboardVisible = keyboardHelper.isKeyboardVisible();
        if (keyboardVisible && msgView != null) {
            msgView.setShowHalfScreen(false);
        }
        if (scrollToLastButton != null) {
            int margin = keyboardVisible ? keyboardHelper.getKeyboardHeight() : 0;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollToLastButton.getLayoutParams();
            // This runs on every layout: the params are set again only when the margin moves, else
            // each layout would request the next one without end.
            if (layoutParams.bottomMargin != margin + ViewUtils.dp2px(getContext(), 120.0F)) {
                layoutParams.setMargins(0, 0, 0, margin + ViewUtils.dp2px(getContext(), 120.0F));
                scrollToLastButton.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Consumes back presses in a fixed order: first it hides a visible keyboard, then it leaves
     * multi-select mode and notifies event 7. It returns false only when neither applies, leaving
     * the press to the caller.
     */
    @Override
    public boolean handleBackPressed() {
        if (keyboardHelper != null && keyboardHelper.isKeyboardVisible()) {
            ViewUtils.hideKeyBoard(rootView, 0);
            return true;
        }
        if (sessionContext != null && sessionContext.isMultiSelectMode()) {
            sessionContext.setMultiSelectMode(false);
            sessionContext.notifyEvent(7);
            return true;
        }
        return false;
    }

    /**
     * Releases in a fixed order: connect check, send panel, widget panel, keyboard helper, timeout
     * monitor, presenter, then it unhooks from SessionContext. Fields are set to null so that
     * later callbacks stop at their null checks. It also clears the static MultiSelectManager and
     * the ExoPlayerManager instance, which live outside this page.
     */
    @Override
    public void onActivityDestroy() {
        if (connectCheckSubscription != null && !connectCheckSubscription.isUnsubscribed()) {
            connectCheckSubscription.unsubscribe();
            connectCheckSubscription = null;
        }
        if (sendPanel != null) {
            sendPanel.onLifecycleDestroy();
        }
        if (widgetPanel != null) {
            widgetPanel.release();
            widgetPanel = null;
        }
        if (keyboardHelper != null) {
            keyboardHelper.onDetach();
            keyboardHelper = null;
        }
        if (receiveTimeoutMonitor != null) {
            receiveTimeoutMonitor.onSessionEnd();
            receiveTimeoutMonitor = null;
        }
        presenter.destroy();
        if (sessionContext != null) {
            sessionContext.removeListener(this);
            sessionContext = null;
        }
        // Drops the pending refresh stop, review dialog, keyboard and widget posts, so none of
        // them runs against released views.
        mainHandler.removeCallbacksAndMessages(null);

        unregisterEvents();
        activity = null;
        MultiSelectManager.clear();
        ExoPlayerManager.getInstance().release();
    }

    /**
     * Clearing isResumed stops TTS of new messages and final-reply counting. Status 5 is passed to
     * the widget panel through dispatchPanelEvent.
     */
    @Override
    public void onActivityPause() {
        this.isResumed = false;
        if (sendPanel != null) {
            sendPanel.onLifecyclePause();
        }
        setEntryStatus(5);
    }

    /**
     * Status 4 is passed to the widget panel through dispatchPanelEvent, matching the 5 sent on
     * pause.
     */
    @Override
    public void onActivityResume() {
        this.isResumed = true;
        if (sendPanel != null) {
            sendPanel.onLifecycleResume();
        }
        setEntryStatus(4);
        // 尝试关闭防沉迷弹窗
        TeenagerModeHelper.tryDismissAntiAddictionDialogFragment(activity, agentInfo);
    }

    /**
     * onActivityStart and onActivityStop bracket the IM session: enterSession here and
     * leaveSession on stop.
     */
    @Override
    public void onActivityStart() {
        IMClient.getInstance().enterSession(sessionId);
    }

    /**
     * Besides leaving the session, every stop sends a page-view report.
     */
    @Override
    public void onActivityStop() {
        IMClient.getInstance().leaveSession(sessionId);
        reportPageView();
    }

    @Override
    public void onLoginChanged() {
        // ignored
    }

    /**
     * Drag-to-select. It marks every message from the one under the pointer to the end of the
     * list, stopping once MultiSelectManager reports its limit, then refreshes that range. For
     * example, with 10 messages and the pointer on position 6, items 6 to 9 are marked and 4 items
     * refresh. A position of -1 or past the end changes nothing.
     */
    @Override
    public void onDragProgress(float x, float y) {
        if (msgView != null) {
            int position = msgView.getPositionAt(x, y);
            if (position >= 0) {
                List<UIMessage> messages = presenter.getMessageList();
                int lastPosition = messages.size() - 1;
                if (position <= lastPosition) {
                    // Once the limit is reached the loop keeps running but adds nothing more. The
                    // refresh still covers the whole range from position to the end.
                    for (int idx = position; idx <= lastPosition; idx++) {
                        UIMessage item = messages.get(idx);
                        if (item != null && !MultiSelectManager.isLimitReached()) {
                            item.setMultiSelected(true);
                            MultiSelectManager.add(item);
                        }
                    }
                    msgView.notifyItemRangeChanged(position, lastPosition - position + 1);
                }
            }
        }
    }

    @Override
    public void onPreScreenShot() {
        // ignored
    }

    @Override
    public void onScreenShotTaken() {
        // ignored
    }

    /**
     * Forwards to msgView.updateMessage. Callers here pass either a message uuid (status and
     * widget updates) or an action string from onSessionEvent.
     */
    @Override
    public void insertText(String text, boolean boo) {
        if (msgView != null) {
            msgView.updateMessage(text, boo);
        }
    }

    @Override
    public void onSelectMessages(List<String> messages, boolean needCancel) {
        if (msgView != null) {
            msgView.updateMessages(messages, needCancel);
        }
    }

    /**
     * Single entry point for list scrolling; both flags go to msgView.scrollToBottom unchanged.
     * setHasMoreMessages is the same call with needCheck set to true.
     */
    public final void updateListScroll(boolean hasMore, boolean needCheck) {
        if (msgView != null) {
            msgView.scrollToBottom(hasMore, needCheck);
        }
    }

    /**
     * Makes reportMessageSendClick fire at most once per page instance.
     */
    public boolean hasReportedSend = false;

    /**
     * Reports the send click only for the first successful send on this page; later sends are
     * ignored, even with a different msgId. It needs agentInfo to be set.
     */
    public final void reportMessageSendClick(String msgId) {
        if (!hasReportedSend) {
            hasReportedSend = true;
            Map<String, Object> objMap = new HashMap<>(6);
            objMap.put("agent_id", agentInfo.agentId);
            objMap.put("message_id", msgId);
            objMap.put("page_source", pageSource);
            objMap.put("entry_status", entryStatus);
            objMap.put("agent_type", agentInfo.agentType);
            objMap.put("task_id", taskId == null ? "" : taskId);
            StatisticsUtils.clickEvent(this, "b_smartassistant_ob42qnzh_mc", "c_smartassistant_w5ho3tjk", StatisticsUtils.createValLab(objMap));
        }
    }

    /**
     * Removes the given view from rootView; onItemClick is the counterpart that adds a view.
     */
    @Override
    public void bindView(View view) {
        if (rootView != null) {
            rootView.removeView(view);
        }
    }

    @Override
    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Called from onActivityStop, so one page view is reported per stop. It is skipped before
     * init, and after destroy once sessionContext is null.
     */
    public final void reportPageView() {
        if (agentInfo == null || sessionContext == null) {
            return;
        }
        Map<String, Object> objMap = new HashMap<>(5);
        objMap.put("agent_id", agentInfo.agentId);
        objMap.put("content_id", sessionContext.getContentId() == null ? "" : sessionContext.getContentId());
        objMap.put("page_source", pageSource);
        objMap.put("message_count", sessionContext.getMessageCount());
        objMap.put("task_id", taskId != null ? taskId : "");
        StatisticsUtils.viewEvent(this, "b_smartassistant_oflt2n5s_mv", "c_smartassistant_w5ho3tjk", StatisticsUtils.createValLab(objMap));
    }

    /**
     * Clears the shared list in place rather than replacing it, because msgView and the widget
     * adapter hold this same list object. Needs msgView to be bound.
     */
    @Override
    public void handleResetEvent(ResetEvent event) {
        msgView.reset();
        if (scrollToLastButton != null) {
            scrollToLastButton.setVisibility(View.GONE);
        }
        presenter.getMessageList().clear();
        updateListScroll(false, false);
    }

    @Override
    public void handleBackTrace(BackTraceEvent event) {
        // ignored
    }

    public final void resetSendPlugins() {
        if (sendPanel != null) {
            sendPanel.resetPlugins();
        }
    }

    /**
     * Also reached through send panel code -2. It is skipped while autoScroll is false, so a
     * position the user scrolled to is kept.
     */
    @Override
    public void onViewHidden() {
        if (msgView != null && autoScroll) {
            msgView.scrollToLatest();
        }
    }

    /**
     * Every session event is forwarded only as its action text; agentId, menuStatus and uiItemId
     * are not used.
     */
    @Override
    public void onSessionEvent(String action, String agentId, int menuStatus, int uiItemId) {
        insertText(action, true);
    }

    /**
     * 设置底部导航栏颜色
     */
    public final void applyNavigationBarColor() {
        // Returns without effect before init, after destroy, or when no window is available.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // If applying the color throws, the bg_black resource color is set instead.
        try {
            int navigationBarColor = Color.parseColor("#FADAB6");
            window.setNavigationBarColor(navigationBarColor);
        } catch (Exception e) {
            window.setNavigationBarColor(ContextCompat.getColor(getContext(), R.color.bg_black));
        }
    }

    /**
     * 按状态栏高度调整TitleBar和msgView的上边距
     */
    public final void applyStatusBarMargins() {
        // 使用DimenRes来获取标题栏高度像素值
        int titleBarHeightPx = (int) activity.getResources().getDimension(R.dimen.title_bar_height_size);
        // 获取当前设备状态栏高度
        int status_bar_height = StatusBarUtil.getStatusBarHeight(activity);

        // 设置TitleBar的上margin（状态栏高度）
        if (titleBarView != null) {
            // The title bar sits just below the status bar. The cast requires its parent to be a
            // FrameLayout, or ClassCastException is thrown. activity must already be set by init,
            // since the lines above read resources from it unchecked.
            FrameLayout.LayoutParams titleMargin = (FrameLayout.LayoutParams) titleBarView.getLayoutParams();
            titleMargin.topMargin = status_bar_height;
            titleBarView.setLayoutParams(titleMargin);
        }

        // 设置msgView的上margin（标题栏高度 + 状态栏高度）
        if (msgView != null) {
            // The list starts below both bars. For example, a 144 px title bar plus a 72 px status
            // bar gives a 216 px top margin. This cast requires a LinearLayout parent.
            LinearLayout.LayoutParams msgMargin = (LinearLayout.LayoutParams) msgView.getLayoutParams();
            msgMargin.topMargin = titleBarHeightPx + status_bar_height;
            msgView.setLayoutParams(msgMargin);
        }
    }

    /**
     * Shown from initViews when a target message is set; onEnterChat dismisses it once the target
     * is found or given up.
     */
    @Override
    public void showLoading(String content) {
        if (loadingLayout != null) {
            loadingLayout.showLoading(content);
        }
    }

    /**
     * Counts finished agent replies. A batch containing an illegal message only stops TTS and is
     * not counted. While resumed, each new final message starts TTS of the last text and
     * increments finalMsgCount, except a greeting while the count is still 0. The count then
     * drives the visitor round check, the review dialog at the configured round, and the
     * notification guide at exactly 15.
     */
    @Override
    public void onReceiveFinalMsg(List<IMMessage> finalMsgList, boolean isNewFinalMsg) {
        LogUtil.reportLoganWithTag(TAG, "onReceiveFinalMsg isNewFinalMsg: " + isNewFinalMsg);
        if (IllegalMsgManager.getInstance().hasIllegalMsg(finalMsgList)) {
            TtsPlayManager.getInstance().stopPlay("SessionPage haveIllegalMsg");
            return;
        }
        if (!isResumed || msgView == null) {
            return;
        }
        if (isNewFinalMsg) {
            TtsPlayManager.getInstance().playLastText(agentInfo.agentVoice);
            if (finalMsgCount == 0) {
                // When finalMsgList is null the first reply is counted anyway; only a greeting as
                // the very first final message is skipped. For example, a greeting followed by two
                // replies leaves the count at 2.
                if (finalMsgList == null || !IMUIMsgUtils.isGreeting(finalMsgList.get(0))) {
                    finalMsgCount++;
                    checkTeenagerRound(finalMsgCount);
                }
            } else {
                finalMsgCount++;
                checkTeenagerRound(finalMsgCount);
            }
            // Compared with equality, so the review dialog is tried once, on the round where the
            // count matches.
            if (finalMsgCount == UserReviewManager.getInstance().getDialogRound()) {
                mainHandler.postDelayed(this::tryShowAppReviewDialog, 2000);
            }
            if (finalMsgCount == 15) {
                if (notificationGuideView != null) {
                    notificationGuideView.showInChatPage(getContext());
                }
            }
        }
    }

    /**
     * Final replies seen by this page instance; starts at 0 on each new page.
     */
    public int finalMsgCount = 0;

    /**
     * Refreshes the item for a status change and shows error feedback. Raw type 12 with status 15
     * re-pins the list with checks instead of refreshing the item. Status 16 with a non-zero code
     * shows the cancel-failure toast. Statuses 4, 5 and 900 to 1000 show the error for resCode,
     * except -9999, which is only logged. It returns early when the activity is gone or any needed
     * object is null.
     */
    @Override
    public void onUpdateMsgStatus(UIMessage msg, int resCode) {
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        if (msgView == null || msg == null || msg.getRawMsg() == null) {
            return;
        }
        if (msg.getRawMsg().getMsgType() == 12 && msg.getMsgStatus() == 15) {
            setHasMoreMessages(false);
        } else {
            insertText(msg.getMsgUuid(), true);
        }
        int msgStatus = msg.getMsgStatus();
        if (msgStatus == 16 && resCode != 0) {
            ToastUtils.show(getContext(), R.string.xm_sdk_session_msg_cancel_fail);
        } else if (msgStatus == 5 || msgStatus == 4 || (msgStatus >= 900 && msgStatus <= 1000)) {
            if (resCode != -9999) {
                ErrorUtils.showErrorNotify(getContext(), resCode);
            } else {
                LogUtil.reportLoganWithTag(TAG, "onUpdateMsgStatus, sendStatus and resCode not match, status=" + msgStatus);
            }
        }
    }

    /**
     * Acts on the first banned-type message in the batch and then stops. It shows a topic-change
     * toast at most once every 3 seconds. For a text sent by the current real user, it passes the
     * text to the send panel's ban_type_message_recall event, then calls onRefresh. The list is
     * always re-pinned first, even when nothing matches.
     */
    @Override
    public void onReceiveRecallMsg(List<UIMessage> msgList, List<UIMessage> deleteList) {
        setHasMoreMessages(false);
        boolean found = false;
        for (UIMessage message : msgList) {
            if (!IMUIMsgUtils.isBanType(message)) {
                continue;
            }
            long cur = System.currentTimeMillis();
            // For example, with toasts at 0 s and 2 s the second is suppressed, and one at 3.5 s
            // shows. lastToastTime starts at 0, so the first toast on a page shows.
            if (activity != null && ((cur - lastToastTime) > 3000)) {
                lastToastTime = cur;
                Toaster.show(activity, "换个话题叭～", 1);
            }
            if (IMUIMsgUtils.isFromCurrentRealUser(message) && message.getRawMsg() instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message.getRawMsg();
                String text = textMessage.getText();
                if (sendPanel != null && ActivityUtils.isAlive(activity)) {
                    sendPanel.dispatchFunctionEvent("ban_type_message_recall", text);
                }
            }
            LogUtil.reportLoganWithTag(TAG, "onReceiveRecallMsg isBanType=true msgID=" + message.getMsgID());
            found = true;
            break;
        }
        if (found) {
            onRefresh();
        }
    }

    /**
     * Every event goes to the widget panel first; when the panel is null nothing happens at all,
     * including the send panel changes. Event 6 hides the visitor hint, makes the send panel
     * invisible at a fixed 72 dp height and hides the keyboard. Event 7 restores the send bar from
     * agent config, lets it wrap its content again and clears multiSelected on every message.
     */
    public final void dispatchPanelEvent(int event, List<UIMessage> msgList) {
        if (widgetPanel != null) {
            widgetPanel.handleEvent(new WidgetEvent(event).setMessages(msgList));
            if (sendPanel != null) {
                if (event == 6) {
                    visitorHintLayout.setVisibility(View.GONE);
                    sendPanel.setVisibility(View.INVISIBLE);
                    sendPanel.getLayoutParams().height = ViewUtils.dp2px(getContext(), 72.0F);
                    ViewUtils.hideKeyBoard(sendPanel, 0);
                } else if (event == 7) {
                    updateSendBarVisibility();
                    sendPanel.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    List<UIMessage> items = presenter.getMessageList();
                    for (UIMessage item : items) {
                        if (item.isMultiSelected()) {
                            item.setMultiSelected(false);
                        }
                    }
                }
                // the items bound before the mode changed show or hide their checkboxes once bound again
                if ((event == 6 || event == 7) && msgView != null) {
                    msgView.notifyDataChanged(false, false);
                }
            }
        }
    }

    /**
     * Dismisses the loading overlay. tryScrollToInitialMessage calls it once the target search
     * ends, whether or not the target was found.
     */
    @Override
    public void onEnterChat() {
        if (loadingLayout != null) {
            loadingLayout.dismissLoading();
        }
    }

    public void setHasMoreMessages(boolean hasMoreMsg) {
        updateListScroll(hasMoreMsg, true);
    }

    @Override
    public void onPageRefresh() {}

    @Override
    public void onRefresh() {}

    /**
     * Plays the agent greeting by TTS once per AgentInfo object. The list must end with a
     * greeting, or with an agent hint directly after a greeting. The agent must also have greeting
     * words not yet played, and both TTS and the greeting guide must be enabled.
     */
    @Override
    public void onShowGuide() {
        List<UIMessage> msgList = getMessages();
        boolean hasGreetingMsg = false;
        if (!msgList.isEmpty()) {
            if (IMUIMsgUtils.isGreeting(msgList.get(msgList.size() - 1))
                    || (msgList.size() >= 2
                    && IMUIMsgUtils.isAgentHintMessage(msgList.get(msgList.size() - 1))
                    && IMUIMsgUtils.isGreeting(msgList.get(msgList.size() - 2)))
            ) {
                hasGreetingMsg = true;
            }
        }
        if (agentInfo == null
                || agentInfo.isPlayedGreeting
                || TextUtils.isEmpty(agentInfo.greetingWords)
                || !TtsConfig.getInstance().isEnabled()
                || !GreetingGuideManager.getInstance().isGreetingEnabled()
                || !hasGreetingMsg
        ) {
            return;
        }
        // Set before playback, so a second call on the same agentInfo returns early even if
        // playback fails.
        agentInfo.isPlayedGreeting = true;
        // Uses id 0, so the item is tied to no message, unlike received messages, which carry
        // their own msg id.
        TtsItem ttsItem = TtsItem.of(agentInfo.greetingWords, 0L);
        TtsPlayManager.getInstance().playText(ttsItem, agentInfo.agentVoice);
        LogUtil.reportLoganWithTag("TTS", "SessionPage tryToPlayAgentGreeting playTextBySegment");
    }


    /**
     * 根据智能体配置设置底部发送栏的显示
     */
    public final void updateSendBarVisibility() {
        // Agent config can hide the input bar entirely, in which case the list gets a 12 dp bottom
        // padding instead. The visitor hint is hidden in both branches. agentInfo, sendPanel,
        // visitorHintLayout and msgView must all be set.
        if (agentInfo.isHideBottomSendBar()) {
            sendPanel.setVisibility(View.GONE);
            visitorHintLayout.setVisibility(View.GONE);
            msgView.setPadding(0, 0, 0, ViewUtils.dp2px(getContext(), 12.0F));
        } else {
            sendPanel.setVisibility(View.VISIBLE);
            visitorHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the outgoing message to the shared list and scrolls down with checks. If the last
     * item is a local placeholder, it is removed first and its old slot refreshed, so the sending
     * message takes its place at the end.
     */
    @Override
    public void onSendingMessage(UIMessage msg) {
        if (msgView != null) {
            UIMessage lastMsg = msgView.getLastUIMessage();
            if (lastMsg != null) {
                if (lastMsg.isLocalPlaceholder()) {
                    // The index is taken before removal so it points at the placeholder's old
                    // slot. The message is appended whether or not msgView has a last message.
                    int index = presenter.getMessageList().size() - 1;
                    presenter.getMessageList().remove(lastMsg);
                    msgView.refreshItem(index);
                }
            }
            presenter.getMessageList().add(msg);
            msgView.scrollToBottom(true, true);
        }
    }

    /**
     * Adds the given view as the top child of rootView; bindView removes it again.
     */
    @Override
    public void onItemClick(View view) {
        if (rootView != null) {
            rootView.addView(view);
        }
    }

    /**
     * Only the first message in successMsgList with a non-empty uuid is reported and handed to the
     * timeout monitor, because the loop breaks after it. TTS monitoring starts and SessionContext
     * is told about the send even when the list is null.
     */
    @Override
    public void onSendMessageSuccess(List<UIMessage> previousMsgList, List<UIMessage> successMsgList) {
        if (scrollToLastButton != null) {
            scrollToLastButton.setVisibility(View.GONE);
        }
        setHasMoreMessages(true);

        if (successMsgList != null) {
            for (UIMessage message : successMsgList) {
                if (TextUtils.isEmpty(message.getMsgUuid())) {
                    continue;
                }
                reportMessageSendClick(message.getMsgUuid());
                if (receiveTimeoutMonitor != null) {
                    receiveTimeoutMonitor.onMessageSend(message.getMsgUuid());
                }
                break;
            }
        }
        TtsMonitor.getInstance().start();
        if (sessionContext != null) {
            sessionContext.onMessageSent();
        }
    }

    /**
     * The presenter query with argument 3 runs only when the state is READY and DBProxy confirms
     * the database is ready; other states are only logged.
     */
    @Override
    public void onDBStateChange(DBState dbState) {
        LogUtil.reportLoganWithTag(TAG, "onDBStateChange: " + dbState);
        if (dbState == DBState.READY && DBProxy.getInstance().checkReady()) {
            presenter.queryMessages(3);
        }
    }

    @Override
    public void onUpdateMsgProgress(UIMessage message, int progress) {
        if (msgView != null) {
            msgView.refreshItem(progress);
        }
    }

    /**
     * Sets scrolling in one of two ways. If the last two messages in the full list both came from
     * others, the list is re-pinned with hasMore false, and the scroll-to-last button appears when
     * the user is away from the bottom. Otherwise hasMore is computed as below. After that, the
     * batch goes to the widget panel as event 2, the TTS and timeout monitors are notified, and,
     * while resumed, each speakable message is queued for TTS.
     */
    @Override
    public void onReceiveMsg(List<UIMessage> messageList, List<UIMessage> receiveMsgList) {
        LogUtil.reportLoganWithTag(TAG, "onReceiveMsg, newMsgList size = " + (messageList == null ? 0 : messageList.size()) + ", receiveMsgList = " + (receiveMsgList == null ? 0 : receiveMsgList.size()));
        if (msgView != null) {
            if (messageList != null && messageList.size() >= 2 && !IMUIMsgUtils.isFromCurrentUser(messageList.get(messageList.size() - 1)) && !IMUIMsgUtils.isFromCurrentUser(messageList.get(messageList.size() - 2))) {
                setHasMoreMessages(false);
                if (scrollToLastButton != null && msgView.isAwayFromBottom()) {
                    scrollToLastButton.setVisibility(View.VISIBLE);
                }
            } else {
                // hasMore is false only while browsing history with an empty or null batch. For
                // example, any non-empty batch gives true and also hides the button.
                boolean hasMore = !(msgView.isBrowsingHistory() && (receiveMsgList == null || receiveMsgList.isEmpty()));
                setHasMoreMessages(hasMore);
                if (scrollToLastButton != null && hasMore && receiveMsgList != null && !receiveMsgList.isEmpty()) {
                    scrollToLastButton.setVisibility(View.GONE);
                }
            }
        }
        dispatchPanelEvent(2, receiveMsgList);

        TtsMonitor.getInstance().onBotReplyFinish();

        if (receiveTimeoutMonitor != null) {
            receiveTimeoutMonitor.onMessageReceive(receiveMsgList);
        }

        // 页面可见时播报收到的消息
        if (isResumed && receiveMsgList != null) {
            // A text message is read from its text unless its raw extension contains
            // msgSequenceType. Those messages and non-text ones fall back to
            // getNonTextMsgTTSPlayText, and an empty result is skipped. Each TTS item carries the
            // message's own id.
            for (UIMessage uiMessage : receiveMsgList) {
                String playText = "";
                if (uiMessage.isTextType() && uiMessage.getRawMsg() != null) {
                    String extension = uiMessage.getRawMsg().getExtension();
                    if (TextUtils.isEmpty(uiMessage.getRawMsg().getExtension()) || !extension.contains("msgSequenceType")) {
                        playText = ((TextMessage) uiMessage.getRawMsg()).getText();
                    }
                }
                if (TextUtils.isEmpty(playText)) {
                    playText = IMUIMsgUtils.getNonTextMsgTTSPlayText(uiMessage.getRawMsg());
                }
                if (TextUtils.isEmpty(playText)) {
                    continue;
                }
                if (TtsConfig.getInstance().isEnabled()) {
                    TtsItem ttsItem = TtsItem.of(playText, uiMessage.getRawMsg().getMsgId());
                    TtsPlayManager.getInstance().playText(ttsItem, agentInfo.agentVoice);
                    LogUtil.reportLoganWithTag("TTS", "SessionPage onReceiveMsg playTextBySegment MsgViewType:" + uiMessage.getMsgViewType());
                }
            }
        }
    }

    /**
     * Returns null before the list view is bound; otherwise the message ids of the items currently
     * visible.
     */
    @Override
    public List<String> getMessageIds() {
        if (msgView == null) {
            return null;
        }
        return msgView.getVisibleItemMsgIds();
    }

    /**
     * Applies one page of query results. For an init result (changed type 4), msgView appends its
     * init messages when hasFetchAllData is false or when the result and the list are both empty.
     * Those messages add to newCount and may start the greeting guide. A previous page (page type
     * 2) re-pins the list and scrolls to pendingMessage's new index; other pages scroll down with
     * more-message handling. Non-empty results then go to the widget panel as event 3 and on to
     * the initial-target search.
     */
    @Override
    public void onQueryMsgResult(List<UIMessage> msgList, int msgChangedType, int msgPageType, boolean hasFetchAllData, boolean isFirstPage) {
        if (msgView == null) {
            return;
        }
        if (isFirstPage) {
            msgView.finishRefresh();
        }
        if (!hasFetchAllData) {
            msgView.setNoMoreData();
        }

        boolean first = msgPageType == 1 && isFirstPage;
        boolean previous = msgPageType == 2;
        boolean init = msgChangedType == 4;
        int addCount = CollectionUtils.size(msgList);
        int newCount = addCount;
        // && binds tighter than ||, so the test reads: init, agentInfo set, and either
        // hasFetchAllData false or (no results and an empty list).
        if (init && agentInfo != null && (!hasFetchAllData || addCount == 0 && presenter.getMessageList().isEmpty())) {
            Pair<Boolean, Integer> pair = msgView.sendInitMessages(presenter.getMessageList());
            boolean greeting = pair.first;
            if (greeting && isResumed) {
                onShowGuide();
            }
            newCount += pair.second;
            lastQueryTime = System.currentTimeMillis();
        }
        if (first) {
            needsRefresh = true;
        }
        if (newCount > 0) {
            if (previous) {
                // For example, with newCount 20 and pendingMessage found at 22, the list scrolls
                // to 22; if pendingMessage is not found, it scrolls to 20.
                int position = newCount;
                if (pendingMessage != null) {
                    int pos = presenter.indexOf(pendingMessage.getMsgUuid(), true);
                    if (pos >= 0) {
                        position = pos;
                    }
                }
                updateListScroll(false, false);
                msgView.scrollToItemWithOffset(position, newCount);
            } else {
                updateListScroll(true, false);
            }
        }
        if (addCount > 0) {
            dispatchPanelEvent(3, msgList);
            tryScrollToInitialMessage(msgList, isFirstPage);
        }
        LogUtil.reportLoganWithTag(TAG, "onQueryMsgResult: addCount=" + addCount + " newCount=" + newCount + " type=" + msgChangedType + " preType=" + msgPageType + " hasMore=" + hasFetchAllData + " isQueryEnd=" + isFirstPage);
    }

    /**
     * Runs only while an opening target is pending. If this page of results holds targetMsgId, it
     * clears the flag, removes the loading overlay, and scrolls to the target after the next
     * layout and again 300 ms later. If the final page passes without the target, it gives up with
     * a toast; otherwise it waits for the next page.
     */
    public final void tryScrollToInitialMessage(List<UIMessage> msgList, boolean isQueryEnd) {
        if (!pendingInitialScroll) {
            return;
        }
        boolean found = false;
        if (msgList != null && !msgList.isEmpty()) {
            for (UIMessage uiMessage : msgList) {
                if (uiMessage.getMsgID() == targetMsgId) {
                    found = true;
                }
            }
        }
        if (found) {
            pendingInitialScroll = false;
            onEnterChat();
            LogUtil.reportLoganWithTag(TAG, "找到初始目标消息, 自动跳转");
            try {
                if (msgView != null) {
                    msgView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself first so it fires only once. A
                                    // failing scroll is ignored, and the delayed retry still runs.
                                    try {
                                        msgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        msgView.scrollToMsgId(targetMsgId);
                                    } catch (Exception e) {
                                        // ignored
                                    }
                                    UIHandlerUtils.runOnUiThreadDelayed(() -> {
                                        if (msgView != null) {
                                            msgView.scrollToMsgId(targetMsgId);
                                        }
                                    }, 300);
                                }
                            });
                }
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "tryScrollToInitialMsg failed", e);
            }
        } else if (isQueryEnd) {
            pendingInitialScroll = false;
            onEnterChat();
            LogUtil.reportLoganWithTag(TAG, "未找到初始目标消息, 停止自动跳转");
            Toaster.show(activity, "未找到指定消息", 0);
        }
    }


    /**
     * Returns a read-only view over the presenter's list, not a copy, so later changes show
     * through; an empty list yields the shared empty list.
     */
    @Override
    public List<UIMessage> getMessages() {
        if (CollectionUtils.isEmpty(presenter.getMessageList())) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(presenter.getMessageList());
    }

    /**
     * Forwards the status as a widget panel event: 1 from scrolling, 4 on resume and 5 on pause.
     * The entryStatus field is left unchanged.
     */
    @Override
    public void setEntryStatus(int status) {
        dispatchPanelEvent(status, null);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return activity;
    }

    @Override
    public SessionTitleBarApi getChatView() {
        return titleBarView;
    }

    /**
     * Title bar back action. If multi-select mode is on, it leaves that mode. Otherwise, for a
     * teenager-mode agent with teenager mode switched on, it opens the password page instead of
     * going back; in all other cases it passes back to the activity, then hides the keyboard.
     */
    public final void handleBackAction() {
        if (sessionContext != null && sessionContext.isMultiSelectMode()) {
            sessionContext.setMultiSelectMode(false);
            sessionContext.notifyEvent(7);
        } else {
            if (activity != null) {
                if (TeenagerModeHelper.isTeenagerModeAgent(agentInfo.agentId) && TeenagerModeHelper.isOpenedTeenagerMode(activity)) {
                    TeenagerModeHelper.goToInputPasswordPage(getHostActivity());
                } else {
                    activity.onBackPressed();
                }
            }
            ViewUtils.hideKeyBoard(titleBarView, 0);
        }
    }

    /**
     * Must run before setupSendPanel, which passes keyboardHelper to the send panel.
     */
    public final void initKeyboardHelper() {
        keyboardHelper = new KeyboardHelper(activity, this::onKeyboardToggle);
    }


    /**
     * Also set as the list's touch-down listener, so touching the messages closes any open extra
     * area of the send panel.
     */
    @Override
    public void onDetach() {
        if (sendPanel != null) {
            sendPanel.closeExtra();
        }
    }


    /**
     * Needs rootView, agentInfo and sessionContext, so it runs inside initViews after init.
     * Logged-out users get a null unread count.
     */
    public final void setupTitleBar() {
        titleBarView = rootView.findViewById(R.id.title_bar);
        if (titleBarView != null) {
            titleBarView.setAgentInfo(agentInfo);
            titleBarView.setSessionContext(sessionContext);
            titleBarView.setBackVisible(true);
            titleBarView.setBackClickListener(this::onBackClick);
            titleBarView.setCalendarClickListener(this::onCalendarClick);
            titleBarView.setMoreActionClickListener(this::onMoreClick);
            // 设置未读消息数
            if (PassportHelper.isLogin()) {
                titleBarView.setUnReadMsgCount(IMUIManager.getUnReadMsgCount());
            } else {
                // 未登录
                titleBarView.setUnReadMsgCount(null);
            }
        }
    }

    // 返回按钮点击事件处理函数
    private void onBackClick(View v) {
        handleBackAction();
    }

    /**
     * Must run before initViews, since it sets the activity, agent and session that view setup
     * reads. A positive targetMsgId arms the initial scroll, and the id is also given to
     * SessionPresenter. The session id is built from agentInfo.pubId parsed as a long, so a
     * non-numeric pubId throws NumberFormatException.
     */
    public void init(FragmentActivity activity, AgentInfo agentInfo, String source, String task_id, int entryStatus, long targetMsgId) {
        this.activity = activity;
        this.agentInfo = agentInfo;
        this.pageSource = source;
        this.taskId = task_id;
        this.entryStatus = entryStatus;
        this.targetMsgId = targetMsgId;
        if (targetMsgId > 0) {
            this.pendingInitialScroll = true;
        }
        this.sessionId = SessionId.obtain(Long.parseLong(agentInfo.pubId), 0L, 3, (short) 0, (short) 1061);
        this.sessionContext = new SessionContext(sessionId, agentInfo, source, null, false, "c_smartassistant_w5ho3tjk");
        this.sessionContext.addListener(this);
        this.presenter.attach(this, sessionId);
        if (this.presenter instanceof SessionPresenter) {
            ((SessionPresenter) this.presenter).setTargetMsgId(targetMsgId);
        }
        registerEvents();
    }

    public int getLayoutRes() {
        return R.layout.activity_banban_chat_page;
    }

    /**
     * Posted to the main looper, so the view work in onKeyboardChanged runs there whatever thread
     * calls this.
     */
    @Override
    public void setInputEnabled(boolean enabled) {
        mainHandler.post(() -> onKeyboardChanged(enabled));
    }

    /**
     * Binds the views, then sets up in a fixed order: title bar, margins, navigation bar color,
     * watermark, first query, keyboard helper, send panel, widget adapter, list view. The first
     * query is skipped for visitors, and for an account info error, which sets the cached uid
     * instead. Visitors and error accounts get the init messages directly. It ends with the TTS
     * reset, the connect check, a developer-mode dialog when not offline, and the loading overlay
     * when a target message is set.
     */
    public void initViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.root_session_view);
        chatBackground = this.rootView.findViewById(R.id.chat_background);
        sendPanel = this.rootView.findViewById(R.id.xm_sdk_send_panel);
        msgView = this.rootView.findViewById(R.id.im_private_chat);
        notificationGuideView = this.rootView.findViewById(R.id.view_notification_guide);
        notificationGuideView.updateHintText("开启通知，可能收到来自仔仔的互动消息喔");
        notificationGuideView.setPageCid("c_smartassistant_w5ho3tjk");
        loadingLayout = this.rootView.findViewById(R.id.loading_view);
        visitorHintLayout = this.rootView.findViewById(R.id.ll_visitor_hint);
        visitorHintLayout.setOnClickListener(this::onVisitorHintClick);
        widgetPanel = new SessionWidgetPanel(activity, sessionContext);
        // Added as the last child of rootView, so it draws above the views from the layout.
        this.rootView.addView(widgetPanel);
        scrollToLastButton = this.rootView.findViewById(R.id.iv_scroll_to_last);
        scrollToLastButton.setAlpha(0.8f);
        if (scrollToLastButton != null && msgView != null) {
            scrollToLastButton.setOnClickListener(this::onScrollToLastClick);
        }

        // 设置顶部标题栏
        setupTitleBar();

        chatBackground.resetBackground();

        // 按状态栏高度调整边距
        applyStatusBarMargins();

        // 设置底部导航栏颜色
        applyNavigationBarColor();

        boolean isLogin = PassportHelper.isLogin();
        // A visitor means not logged in and flagged as a visitor; logged-out users who are not
        // visitors still run the query.
        boolean isVisitor = !isLogin && PassportHelper.isVisitor();
        addWaterMark();
        boolean isAccountInfoError = PassportHelper.isAccountInfoError();
        if (isAccountInfoError) {
            long cacheUid = LoginManager.getInstance().getCachedUid();
            IMClient.getInstance().setUid(cacheUid);
            LogUtil.reportLoganWithTag(TAG, "isAccountInfoError getCacheUid：" + cacheUid);
        } else if (!isVisitor) {
            presenter.queryMessages(1);
        }
        initKeyboardHelper();
        setupSendPanel();
        setupwidgetPanelListener();
        setupMsgView();
        resetSendPlugins();
        MultiSelectManager.clear();

        if (isVisitor || isAccountInfoError) {
            if (msgView != null) {
                Pair<Boolean, Integer> pair = msgView.sendInitMessages(presenter.getMessageList());
                boolean greeting = pair.first;
                if (greeting && isResumed) {
                    onShowGuide();
                }
                updateListScroll(false, false);
            }
        }

        TtsMonitor.getInstance().reset();
        if (agentInfo.agentVoice == null) {
            String agentId = agentInfo.agentId;
            String msg = "agentInfo.agentVoice == null，agentId=" + agentId;
            LogUtil.reportRaptor(SessionPage.class, TAG, msg);
        }

        scheduleConnectCheck();

        if (!EnvUtils.isOffline() && DeviceInfoUtil.isDeveloperModeEnabled(activity)) {
            CommonDialogActivity.open(activity, "device_exception");
        }

        if (targetMsgId > 0) {
            showLoading("正在查找消息...");
        }
    }

    /**
     * Only when the client is not connected at page open, it checks once, one minute later on the
     * main thread, and reports the status if the client is still not connected. Timer errors are
     * ignored.
     */
    public final void scheduleConnectCheck() {
        if (IMClient.getInstance().getConnectionStatus() != ConnectionState.CONNECTED) {
            connectCheckSubscription = Observable.timer(1, TimeUnit.MINUTES).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                    // ignored
                }

                @Override
                public void onError(Throwable e) {
                    // ignored
                }

                @Override
                public void onNext(Long aLong) {
                    ConnectionState connectionStatus = IMClient.getInstance().getConnectionStatus();
                    if (connectionStatus != ConnectionState.CONNECTED) {
                        String status = String.valueOf(connectionStatus);
                        String msg = "进入聊天页1分钟后IM仍未连接成功, status = " + status;
                        LogUtil.reportRaptor(SessionPage.class, "IMConnectError", msg);
                    }
                }
            });
        }
    }

    /**
     * Components come from the send panel's plugins; returns null before the panel is bound.
     */
    @Override
    public <T> T getComponent(Class<T> componentClass) {
        if (sendPanel == null) {
            return null;
        }
        return sendPanel.getSendPanelPlugin(componentClass);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (sendPanel != null) {
            sendPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs keyboardHelper and sessionContext set first. It sets visibility from agent config,
     * installs the event listener, then initializes the panel.
     */
    public final void setupSendPanel() {
        if (sendPanel == null) {
            return;
        }
        updateSendBarVisibility();
        sendPanel.setSendPanelEventListener(this::handleSendPanelEvent);
        sendPanel.init(sessionContext, keyboardHelper);
    }

    /**
     * Entry status from init; reported as entry_status in the send-click event.
     */
    public int entryStatus;

    /**
     * Gives the widget panel the list view and the shared message list, and handles its events.
     * Type 1 refreshes each message by uuid on the next main-loop turn. Type 2 refreshes a single
     * message directly, or for several messages re-pins the list, and notifies the timeout
     * monitor. Events with no data are ignored.
     */
    public final void setupwidgetPanelListener() {
        if (widgetPanel == null) {
            return;
        }
        widgetPanel.setAdapter(new ListWidgetPanel.Adapter<UIMessage>() {
            @Override
            public RecyclerView getRecyclerView() {
                return msgView.getHostView();
            }

            @Override
            public List<UIMessage> getDataList() {
                return presenter.getMessageList();
            }

            private void insertMessageTexts(List<UIMessage> messages) {
                for (UIMessage message : messages) {
                    insertText(message.getMsgUuid(), false);
                }
            }

            @Override
            public void onEvent(ListWidgetPanel.Event<UIMessage> event) {
                if (event == null || CollectionUtils.isEmpty(event.getData())) {
                    return;
                }
                List<UIMessage> msgList = event.getData();
                int action = event.getType();
                switch (action) {
                    case 1:
                        mainHandler.post(() -> insertMessageTexts(msgList));
                        break;
                    case 2:
                        if (msgList.size() == 1) {
                            insertText(msgList.get(0).getMsgUuid(), true);
                        } else {
                            // If the last init-message send was less than 17 ms ago, the scroll
                            // waits 17 ms; otherwise it runs on the next loop turn. For example, 5
                            // ms after the send it waits the full 17 ms.
                            long delay = System.currentTimeMillis() - lastQueryTime < REQUEST_DELAY_TIME ? REQUEST_DELAY_TIME : 0L;
                            mainHandler.postDelayed(this::updateListScrollDefault, delay);
                        }
                        if (receiveTimeoutMonitor != null) {
                            receiveTimeoutMonitor.notifyAdditionChange();
                        }
                        if (EnvUtils.isDebug()) {
                            Log.e("BanBanSessionPage", "REFRESH_REQ_ADDITION msgList.size()=" + msgList.size());
                        }
                        break;
                    default:
                        break;
                }
            }

            private void updateListScrollDefault() {
                updateListScroll(false, false);
            }
        });
    }

    /**
     * Needs sendPanel (for its emotion processor) and the presenter's list. It wires pull refresh,
     * the touch-down listener that closes send panel extras, and the scroll listener below.
     */
    public final void setupMsgView() {
        msgView.setData(agentInfo, sessionContext, sendPanel.getEmotionProcessor());
        msgView.setSessionMsgListDataSource(presenter.getMessageList());

        msgView.setOnRefreshListener(this::onPullRefresh);
        msgView.setOnTouchDownListener(this::onDetach);

        msgView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of dy since the last idle state. A negative sum means the list was scrolled
            // upward, which leaves half-screen mode.
            public int rvScrollY = 0;
            public int rvScrollState = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                rvScrollState = newState;
                // Idle resets the running offset and turns autoScroll back on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    rvScrollY = 0;
                    autoScroll = true;
                }
                RecyclerView hostView = msgView.getHostView();
                if (hostView instanceof HalfScreenRecycleView) {
                    HalfScreenRecycleView halfScreenRecycleView = (HalfScreenRecycleView) hostView;
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (halfScreenRecycleView.isUserTouching()) {
                            halfScreenRecycleView.setUserScrolling(true);
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The button's visibility is decided only once scrolling stops, based on
                        // whether the bottom of the list is hidden.
                        if (scrollToLastButton != null) {
                            if (msgView.isBottomHidden()) {
                                scrollToLastButton.setVisibility(View.VISIBLE);
                            } else {
                                scrollToLastButton.setVisibility(View.GONE);
                            }
                        }
                        if (halfScreenRecycleView.isUserScrolling()) {
                            halfScreenRecycleView.setUserScrolling(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                rvScrollY += dy;

                // Movement outside the idle state turns autoScroll off, so onViewHidden will not
                // jump away from the reading position.
                if (rvScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    autoScroll = false;
                }
                if (rvScrollY < 0) {
                    msgView.setShowHalfScreen(false);
                }
                // Every scroll step sends status 1 to the widget panel.
                setEntryStatus(1);
            }
        });
    }

    /**
     * 未登录时记录对话轮数，达到10轮后触发提示
     */
    public final void checkTeenagerRound(int finalMsgCount) {
        // For logged-out users, counts one dialog round per call, and from the 10th final reply
        // onward also marks the single dialog as over ten rounds. For logged-in users nothing
        // changes.
        if (!PassportHelper.isLogin()) {
            VisitorDialogHelper.incrementDialogRounds();
            if (finalMsgCount >= 10) {
                VisitorDialogHelper.markSingleDialogOverTenRounds();
            }
        }
    }

    /**
     * 登录后添加用户ID水印
     */
    public final void addWaterMark() {
        // Logged-in users get a watermark with their user id, with an extra first line for private
        // agents. Needs rootView to be bound.
        if (PassportHelper.isLogin()) {
            String waterMarkText = "ID" + UserCenter.getInstance().getUserId();
            if (agentInfo != null && agentInfo.isPrivateAgent()) {
                waterMarkText = "AI仅供个人使用" + "\n" + waterMarkText;
            }
            WaterMarkUtil.addWaterMarkView(activity, rootView, waterMarkText);
        }
    }

    /**
     * Returns false before the list view is bound.
     */
    @Override
    public boolean isAwayFromBottom() {
        if (msgView == null) {
            return false;
        }
        return msgView.isAwayFromBottom();
    }

    @Override
    public boolean isInputActive() {
        return keyboardVisible;
    }

    /**
     * Typed text is forwarded with the flag false, unlike the status refreshes, which pass true.
     */
    @Override
    public void onInputText(String text) {
        insertText(text, false);
    }
}
