/*
 * Runs one chat screen with a single agent. initSession sets up the page: it builds the session
 * id, the SessionContext and the SessionPresenter, finds the views, and wires the title bar,
 * keyboard helper, send panel, widget panel and chat list. After that the presenter calls back
 * through the ISessionView methods (query results, received, sent, recalled and status-updated
 * messages). These callbacks edit the one message list that messagePresenter owns and ask
 * chatWidget to rebind. The host's lifecycle calls set the resumed flag, which gates speech
 * playback and auto-swipe. They also enter and leave the IM session. onActivityDestroy cancels the
 * timers and subscriptions, clears mainHandler, and nulls activity and sessionController.
 */
package com.meituan.like.android.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.dialog.CommonDialogActivity;
import com.meituan.like.android.common.monitor.ReceiveMsgTimeoutMonitor;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.modules.user.UserViolationInfo;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.review.UserReviewManager;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.user.UserViolationManager;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.DeviceInfoUtil;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.MrnRouterUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.utils.WaterMarkUtil;
import com.meituan.like.android.common.view.LoadingLayout;
import com.meituan.like.android.common.view.NotificationGuideView;
import com.meituan.like.android.common.view.refreshlayout.api.RefreshLayout;
import com.meituan.like.android.im.chatviewpager.SwipeChatPageActivity;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.manager.guide.GreetingGuideManager;
import com.meituan.like.android.im.manager.guide.NewUserGuideManager;
import com.meituan.like.android.im.manager.tts.TtsConfig;
import com.meituan.like.android.im.manager.tts.TtsItem;
import com.meituan.like.android.im.manager.tts.TtsMonitor;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.like.android.im.view.SessionTitleBarView;
import com.meituan.like.android.im.view.SessionTitleBarApi;
import com.meituan.like.android.share.SharingActivity;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.base.HalfScreenRecycleView;
import com.sankuai.xm.imui.common.panel.SendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.helper.KeyboardHelper;
import com.sankuai.xm.imui.common.panel.plugin.helper.VoiceRecordPopHelper;
import com.sankuai.xm.imui.common.util.ErrorUtils;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.ISessionPresenter;
import com.sankuai.xm.imui.session.ISessionView;
import com.sankuai.xm.imui.session.SessionStatistics;
import com.sankuai.xm.imui.session.event.WidgetEvent;
import com.sankuai.xm.imui.session.manager.IllegalMsgManager;
import com.sankuai.xm.imui.session.manager.MultiSelectManager;
import com.sankuai.xm.imui.session.presenter.SessionPresenter;
import com.sankuai.xm.imui.session.widget.SessionWidgetPanel;
import com.sankuai.xm.base.db.DBState;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.chat.ChatBackgroundView;
import com.sankuai.xm.imui.session.view.chat.PrivateChatWidgetView;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.event.BackTraceEvent;
import com.sankuai.xm.imui.session.event.ResetEvent;

import java.util.ArrayList;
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
 * Besides implementing ISessionView, the class listens to UserViolationManager, registering in
 * initSession and unregistering in onActivityDestroy. Its public fields are the state that the
 * callbacks below share. The timer and network results are observed on the main thread, and other
 * work is posted to mainHandler, so these paths reach that state from the main thread.
 */
public class SessionPage extends ChatPresenter implements ISessionView, UserViolationManager.UserViolationListener {

    public String taskId;
    public String pageSource;
    public int entryStatus;
    public AgentInfo agentInfo;
    public FragmentActivity activity;
    public SessionId sessionId;
    public FrameLayout rootLayout;
    public SessionContext sessionController;
    public SessionTitleBarView titleBarView;
    public ChatBackgroundView backgroundView;
    public SendPanelView sendPanel;
    public PrivateChatWidgetView chatWidget;
    public LoadingLayout loadingLayout;
    public NotificationGuideView notificationGuideView;
    public LinearLayout visitorHintLayout;
    public KeyboardHelper keyboardHelper;
    public SessionWidgetPanel listPanel;
    /**
     * Set by the first reportSendClick, so the send-click statistic goes out at most once for each
     * SessionPage instance.
     */
    public boolean messageSendReported = false;
    /**
     * Stamped when onQueryMsgResult rebuilds the empty state; the list panel adapter compares
     * against it to delay a full refresh.
     */
    public long lastQueryTime = 0;
    /**
     * Cleared while a scroll is moving and set again when the list goes idle; onViewHidden skips
     * its scroll to the bottom while it is false.
     */
    public boolean scrollEnabled = true;
    /**
     * Set when the send panel reports event 2 and cleared on event -2. While true, both touch
     * checks return false and the half-screen state is re-evaluated with it.
     */
    public boolean sending = false;
    public boolean keyboardVisible;
    /**
     * Counts the final agent replies handled in onReceiveFinalMsg, leaving out a greeting that
     * arrives as the first reply. It is reset to 0 by handleResetEvent.
     */
    public int receivedRound = 0;
    /**
     * Set from AgentMessageFactory.addHintMessage in checkImageGuideTip. onRefresh clears it only
     * when it actually removes a message of raw type 105.
     */
    public boolean needsRemoveGuide = false;
    public boolean imageGuideEnabled = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Owns the live message list. chatWidget receives the same instance through
     * setSessionMsgListDataSource, so every direct add or remove below is followed by a notify or
     * refreshAdapter call on chatWidget.
     */
    public final ISessionPresenter messagePresenter = new SessionPresenter();
    public Subscription timeoutSubscription = null;
    /**
     * The first visible message captured just before a pull-to-refresh query; onQueryMsgResult
     * looks up its new index to keep the scroll position.
     */
    public UIMessage anchorMessage;
    public View scrollToLastView;
    /**
     * Nulled in onActivityDestroy, which is why every later use checks it for null first.
     */
    public ReceiveMsgTimeoutMonitor receiveTimeoutMonitor = new ReceiveMsgTimeoutMonitor();
    public boolean greetingEnabled = false;
    public Subscription swipeSubscription = null;
    /**
     * Becomes true in playPendingGreetings. Unread voice messages that arrive afterwards can then
     * play at once instead of waiting in pendingVoiceMessages.
     */
    public boolean greetingPlayed = false;
    public final List<TextMessage> pendingVoiceMessages = new ArrayList<>();
    public Subscription agentListSubscription;
    /**
     * Time of the last ban toast in onReceiveRecallMsg; used for a 3000 ms throttle.
     */
    public long lastErrorToastTime;
    public boolean resumed;
    /**
     * Set when the user leaves for the link edit page; onActivityResume consumes it once and
     * reloads the agent.
     */
    public boolean pendingAgentReload = false;

    /**
     * Returns false whenever the keyboard is up or the send panel is in its sending state;
     * otherwise the answer comes from chatWidget.shouldInterceptDown. shouldHandleSwipeUp forwards
     * to this method.
     */
    public boolean isTouchIntercepted(MotionEvent event) {
        return !keyboardVisible && !sending && chatWidget.shouldInterceptDown(event);
    }

    /**
     * Same gate as isTouchIntercepted, but it asks chatWidget.shouldInterceptUp;
     * shouldHandleSwipeDown forwards here.
     */
    public boolean isTouchPassthrough(MotionEvent event) {
        return !keyboardVisible && !sending && chatWidget.shouldInterceptUp(event);
    }

    /**
     * Callback given to KeyboardHelper. When the keyboard becomes visible, the half-screen mode is
     * closed first; the flag is then stored for the touch checks, isInputActive and the swipe
     * timer.
     */
    private void updateKeyboardState() {
        boolean visible = keyboardHelper.isKeyboardVisible();
        if (visible && chatWidget != null) {
            chatWidget.setShowHalfScreen(false);
        }
        keyboardVisible = visible;
    }

    /**
     * Returns the presenter's live, mutable list. getMessages wraps this same list as read-only
     * for callers that must not change it.
     */
    public final List<UIMessage> getMessageList() {
        return messagePresenter.getMessageList();
    }

    public String getPageCid() {
        return "c_smartassistant_w5ho3tjk";
    }

    public SessionContext getSessionController() {
        return sessionController;
    }

    private void resetChatWidget() {
        if (chatWidget != null) {
            chatWidget.closeRefresh();
        }
    }

    /**
     * Pull-to-refresh handler installed in bindChatWidgetListeners. It keeps the anchor, schedules
     * a fallback close of the refresh spinner and asks the presenter for more messages.
     */
    private void onPullRefresh(RefreshLayout layout) {
        LogUtil.reportLoganWithTag("SessionPage", "SessionPageOnRefresh");
        // The first message is kept as the anchor before the query is sent, so onQueryMsgResult can restore the
        // scroll position once older messages are inserted above it.
        if (!getMessageList().isEmpty()) {
            anchorMessage = getMessageList().get(0);
        }
        // resetChatWidget runs 10 000 ms later whether or not a result has arrived. onQueryMsgResult makes the
        // same chatWidget.closeRefresh() call when a query ends.
        mainHandler.postDelayed(this::resetChatWidget, 10000);
        messagePresenter.queryMessages(2);
    }

    /**
     * Dispatches send panel events. For event 2 the data string is parsed as an int and passed to
     * updateBottomHeightDelayed; a non-numeric string is only logged, and sending stays true.
     * Event -2 resets that height to 0 and, through onViewHidden, scrolls to the bottom unless a
     * scroll is in progress. Event 3 stops speech playback. Other types are ignored.
     */
    private void onSendPanelEvent(int type, final String data) {
        switch (type) {
            case -2:
                sending = false;
                onViewHidden();
                backgroundView.updateBottomHeightDelayed(0);
                break;
            case 2:
                sending = true;
                if (chatWidget != null) {
                    chatWidget.setShowHalfScreen(false);
                }
                try {
                    int color = Integer.parseInt(data);
                    backgroundView.updateBottomHeightDelayed(color);
                    break;
                } catch (NumberFormatException e) {
                    LogUtil.logDebug("initSendPanel NumberFormatException: " + e);
                    break;
                }
            case 3:
                TtsPlayManager.getInstance().stopPlay("SessionPage tts\u6682\u505c\u64ad\u653e");
                break;
            default:
                break;
        }
    }

    /**
     * An agent under review gets a short toast and is neither shared nor reported. A null agent is
     * only logged.
     */
    private void onShareClick(AgentInfo agentInfo, View view) {
        if (agentInfo != null) {
            if (agentInfo.isReviewing()) {
                KLToast.showShort(activity, "\u4ed4\u4ed4\u5ba1\u6838\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                return;
            }
            SharingActivity.shareAgentCard(activity, agentInfo, "c_smartassistant_w5ho3tjk");
            SessionStatistics.reportShare(this, agentInfo);
        } else {
            LogUtil.reportLoganWithTag("SessionPage",
                    "ChatActivity\u5206\u4eab\u83b7\u53d6\u673a\u5668\u4eba\u4fe1\u606f\u5f02\u5e38");
        }
    }

    /**
     * A logged-out user is sent to login and nothing is reported. Otherwise the identity settings
     * route opens and reportShareClick sends its click event.
     */
    private void onUserIdentityClick(AgentInfo agentInfo, View view) {
        if (!UserCenter.getInstance().isLogin()) {
            if (activity != null) {
                com.meituan.passport.LoginState.startLogin(activity, getPageCid());
            }
            return;
        }

        if (agentInfo != null) {
            MrnRouterUtil.gotoUserIdentitySetting(activity, agentInfo);
            reportShareClick(agentInfo);
        } else {
            LogUtil.reportLoganWithTag("SessionPage",
                    "ChatActivity\u8bbe\u7f6e\u7528\u6237\u8bbe\u5b9a\u83b7\u53d6\u673a\u5668\u4eba\u4fe1\u606f\u5f02\u5e38");
        }
    }

    /**
     * The creator of the agent opens the link when one exists, and otherwise goes to the edit page
     * with a reload armed for the return. Other users only navigate when the link URL is
     * non-empty. Nothing happens for a null agent.
     */
    private void onSocialLinkClick(AgentInfo agentInfo, View view) {
        if (agentInfo != null) {
            if (agentInfo.isCreatedByCurrentUser()) {
                // 创作者交互 - 新建or编辑关联
                if (activity != null) {
                    if (agentInfo.isSocialLinkExist()) {
                        JumpUtils.jumpToXhsPage(activity, agentInfo.socialLink.getLinkUrl());
                    } else {
                        JumpUtils.jumpToEditXhsLinkPage(activity, agentInfo.agentId);
                        // The agent is reloaded in onActivityResume when the user comes back from the edit
                        // page.
                        pendingAgentReload = true;
                    }
                    // reportClickEvent picks its event id from isSocialLinkExist, so the creator
                    // branch reports the edit event when no link exists and the link event when
                    // one does.
                    reportClickEvent(agentInfo);
                } else {
                    LogUtil.reportLoganWithTag("SessionPage",
                            "jumpToEditXhsLinkPage failed, context or agentInfo is null");
                }
            } else {
                // 用户跳转
                if (activity != null && agentInfo.socialLink != null && !TextUtils.isEmpty(
                        agentInfo.socialLink.getLinkUrl())) {
                    JumpUtils.jumpToXhsPage(activity, agentInfo.socialLink.getLinkUrl());
                    reportClickEvent(agentInfo);
                }
            }
        }
    }

    private void onVisitorHintClick(View view) {
        if (activity != null) {
            com.meituan.passport.LoginState.startLogin(activity, "c_smartassistant_w5ho3tjk");
        }
    }

    /**
     * Assumes chatWidget is present; findViews attaches this listener only when both the button
     * and chatWidget were found.
     */
    private void onScrollToLastClick(View view) {
        chatWidget.scrollToBottom();
        scrollToLastView.setVisibility(View.GONE);
        LogUtil.reportLoganWithTag("SessionPage", "ivScrollToLastImageView Click");
    }

    /**
     * Runs 2000 ms after the review round is reached. The activity check covers teardown, because
     * onActivityDestroy sets activity to null.
     */
    private void showReviewDialog() {
        if (activity != null) {
            UserReviewManager.getInstance().tryToShowAppReviewDialog(activity, "c_smartassistant_w5ho3tjk");
        }
    }

    /**
     * Rebinds the list without scrolling. When state is true it also closes the half-screen mode,
     * and it passes state to the title bar's back-icon style.
     */
    private void applyLoadState(boolean state) {
        updateChatWidgetState(false, false);
        if (state && chatWidget != null) {
            chatWidget.setShowHalfScreen(false);
        }
        getChatView().setBackIconClose(state);
    }

    /**
     * Posting to the main-looper handler keeps the view work on the main thread, whichever thread
     * calls this method.
     */
    @Override
    public void setInputEnabled(boolean enabled) {
        mainHandler.post(() -> applyLoadState(enabled));
    }

    /**
     * The steps depend on their order. sessionController must exist before findViews, because
     * SessionWidgetPanel is built with it. findViews must run before the title bar, background and
     * margin steps, which read the found views. initKeyboardHelper must come before initSendPanel,
     * which passes keyboardHelper to sendPanel.init. bindChatWidgetListeners reads sendPanel
     * directly.
     */
    public void initSession(FragmentActivity activity, View rootView, AgentInfo agent, String pageSource,
                            String sessionName, boolean isTtsDefaultOpen, String taskId, int entryStatus,
                            boolean greetingEnabled) {
        this.activity = activity;
        this.agentInfo = agent;
        this.pageSource = pageSource;
        this.taskId = taskId;
        this.entryStatus = entryStatus;
        this.greetingEnabled = greetingEnabled;
        // Long.parseLong throws NumberFormatException when agent.pubId is null or not a decimal
        // number, so a bad id stops setup here, before any view is touched.
        this.sessionId = SessionId.obtain(Long.parseLong(agent.pubId), 0L, 3, (short) 0, (short) 1061);
        this.sessionController = new SessionContext(sessionId, agent, pageSource, sessionName,
                isTtsDefaultOpen, "c_smartassistant_w5ho3tjk");
        this.sessionController.addListener(this);
        messagePresenter.attach(this, sessionId);
        registerEvents();
        findViews(rootView);
        initTitleBar(agent);
        updateBackground();
        adjustTopMargins();
        // Visitor mode means not logged in while forced login is enabled. In this mode, and in the
        // account-error case below, no history query is sent, and the placeholder messages are
        // built locally further down instead.
        boolean notLoginMode = !com.meituan.passport.LoginState.isLoggedIn() && com.meituan.passport.LoginState.isForceLoginEnabled();
        addWaterMark();
        boolean accountInfoError = false;
        // With broken account info, the IM client is given the uid cached by LoginManager and no
        // query is sent.
        if (com.meituan.passport.LoginState.isAccountInfoError()) {
            long uid = LoginManager.getInstance().getCachedUid();
            IMClient.getInstance().setUid(uid);
            accountInfoError = true;
            LogUtil.reportLoganWithTag("SessionPage", "isAccountInfoError getCacheUid\uff1a" + uid);
        } else if (!notLoginMode) {
            loadUnreadVoiceMessages();
            messagePresenter.queryMessages(1);
        }
        initKeyboardHelper();
        initSendPanel();
        bindListPanel();
        bindChatWidgetListeners();
        applyAgentToHeader(agent);
        refreshSendPanel(true);
        MultiSelectManager.clear();
        UserViolationManager.getInstance().register(this);

        // The first element of the pair returned by sendInitMessage says whether it changed the
        // list; the guide and image tip run only when it did.
        if (notLoginMode || accountInfoError) {
            boolean isEffectUpdated = false;
            if (chatWidget != null) {
                isEffectUpdated = chatWidget.sendInitMessage(getMessageList(), false,
                        sessionController != null && sessionController.isFeedGuideFoldEnabled()).first;
                if (isEffectUpdated) {
                    // The greeting voice is played here unless greeting is enabled and the page is
                    // not yet resumed. In that case onActivityStart plays it.
                    if (!greetingEnabled || resumed) {
                        onShowGuide();
                    }
                    checkImageGuideTip();
                }
                updateChatWidgetState(false, false);
            }
        }

        TtsMonitor.getInstance().reset();

        // A missing voice is reported but setup goes on; later playback calls pass agentVoice as
        // it is.
        if (agent.agentVoice == null) {
            String agentId = agent.agentId;
            LogUtil.reportRaptor(SessionPage.class, "SessionPage", "agentInfo.agentVoice == null，agentId=" + agentId);
        }

        watchConnectionTimeout();
        // The developer-mode warning dialog opens only outside the offline environment.
        if (!EnvUtils.isOffline() && DeviceInfoUtil.isDeveloperModeEnabled(activity)) {
            CommonDialogActivity.open(activity, "device_exception");
        }
    }

    /**
     * A one-minute check is armed only if IM is not connected on entry. It reports the state if it
     * is still not connected, and onActivityDestroy cancels it.
     */
    public final void watchConnectionTimeout() {
        if (IMClient.getInstance().getConnectionStatus() != ConnectionState.CONNECTED) {
            timeoutSubscription = Observable.timer(1, TimeUnit.MINUTES)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // 检测连接状态，如果一分钟后无连接则打点报错处理
                            ConnectionState status = IMClient.getInstance().getConnectionStatus();
                            if (status != ConnectionState.CONNECTED) {
                                String text = String.valueOf(status);
                                LogUtil.reportRaptor(SessionPage.class, "IMConnectError",
                                        "进入聊天页1分钟后IM仍未连接成功, status = " + text);
                            }
                        }
                    });
        }
    }

    public final void updateBackground() {
        if (agentInfo != null) {
            String backgroundUrl = !TextUtils.isEmpty(agentInfo.chatBackGroundImgUrl)
                    ? agentInfo.chatBackGroundImgUrl : agentInfo.backGroundImgUrl;
            backgroundView.setBackgroundUrl(backgroundUrl);
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
            String imgUrl = backgroundUrl + "@" + ViewUtils.getScreenWidth(activity) + "w_"
                    + (ViewUtils.getScreenHeight(activity) + statusBarHeight) + "h_1e";
            LogUtil.reportLoganWithTag("SessionPage", "机器人背景图信息 " + agentInfo.name + " " + imgUrl);
            backgroundView.setBottomColor(agentInfo.tabColor);
        }
    }

    /**
     * Places the title bar just under the status bar and the chat list under both. For example, a
     * status bar of 80 px and a title bar of 132 px give the list a top margin of 212. The casts
     * require the parents to be a FrameLayout and a LinearLayout.
     */
    public final void adjustTopMargins() {
        int titleBarHeight = ((int) activity.getResources().getDimension(R.dimen.title_bar_height_size));
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);

        if (titleBarView != null) {
            FrameLayout.LayoutParams titleBarLp = (FrameLayout.LayoutParams) titleBarView.getLayoutParams();
            titleBarLp.topMargin = statusBarHeight;
            titleBarView.setLayoutParams(titleBarLp);
        }

        if (chatWidget != null) {
            LinearLayout.LayoutParams messageBarLp = (LinearLayout.LayoutParams) chatWidget.getLayoutParams();
            messageBarLp.topMargin = statusBarHeight + titleBarHeight;
            chatWidget.setLayoutParams(messageBarLp);
        }
    }

    /**
     * Returns true when the press was used here: first to hide a visible keyboard, then to leave
     * multi-select mode with event 7. Returning false lets the host go back.
     */
    @Override
    public boolean handleBackPressed() {
        if (keyboardHelper != null && keyboardHelper.isKeyboardVisible()) {
            ViewUtils.hideKeyBoard(rootLayout, 0);
            return true;
        } else if (sessionController != null && sessionController.isMultiSelectMode()) {
            sessionController.setMultiSelectMode(false);
            sessionController.notifyEvent(7);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Title bar back button; it goes through handleBackPress, which does not consume the press to
     * hide the keyboard.
     */
    private void onBackClick(View view) {
        handleBackPress();
    }

    /**
     * Unlike handleBackPressed, this does not check the keyboard first; it hides the keyboard after handling the
     * press. agentInfo must not be null here.
     */
    public final void handleBackPress() {
        if (sessionController != null && sessionController.isMultiSelectMode()) {
            sessionController.setMultiSelectMode(false);
            sessionController.notifyEvent(7);
            return;
        }
        if (activity != null) {
            // For the teenager-mode agent with that mode switched on, leaving requires the
            // password page instead of a normal back.
            if (TeenagerModeHelper.isTeenagerModeAgent(agentInfo.agentId)
                    && TeenagerModeHelper.isOpenedTeenagerMode(activity)) {
                TeenagerModeHelper.goToInputPasswordPage(getHostActivity());
            } else {
                activity.onBackPressed();
            }
        }
        ViewUtils.hideKeyBoard(titleBarView, 0);
    }

    @Override
    public void bindView(View moduleView) {
        if (rootLayout != null) {
            rootLayout.removeView(moduleView);
        }
    }

    @Override
    public void onItemClick(View moduleView) {
        if (rootLayout != null) {
            rootLayout.addView(moduleView);
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return activity;
    }

    /**
     * Called after the agent's fields are replaced in place. It pushes them to the title bar,
     * rebinds the list and re-evaluates the blacklist and offline states of the send panel.
     */
    public void refreshAgentInfo() {
        if (titleBarView != null) {
            titleBarView.setAgentInfo(agentInfo);
        }
        if (chatWidget != null) {
            chatWidget.refreshAdapter(false, true);
        }
        refreshSendPanel(true);
    }

    public final void applyAgentToHeader(AgentInfo agent) {
        getChatView().setAgentInfo(agent);
        getChatView().setSessionContext(sessionController);
    }

    /**
     * With initial true, the blacklist state takes priority over the offline state, and an agent
     * that is neither lets the session accept input again. With initial false, as from a violation
     * change, only the extras are closed and the plugins reset; the not-supported state stays as
     * it was.
     */
    public final void refreshSendPanel(boolean initial) {
        if (sendPanel != null) {
            sendPanel.closeExtra();
            sendPanel.resetPlugins();
            if (initial) {
                if (agentInfo.inBlackList) {
                    sendPanel.setNotSupportSession(true, "\u667a\u80fd\u4f53\u5df2\u62c9\u9ed1\uff0c\u6682\u4e0d\u652f\u6301\u5bf9\u8bdd");
                } else {
                    if (agentInfo.isOffline()) {
                        sendPanel.setNotSupportSession(true, "\u667a\u80fd\u4f53\u5df2\u4e0b\u7ebf\uff0c\u6682\u4e0d\u652f\u6301\u5bf9\u8bdd");
                    } else {
                        sendPanel.setNotSupportSession(false, "");
                    }
                }
            }
        }
    }

    /**
     * Sets one of three layouts. With the send bar hidden, both bars are GONE and the list gets 12
     * dp of bottom padding. In visitor mode the send panel is INVISIBLE, keeping its space, and
     * the login hint shows. Otherwise the send panel shows without the hint.
     */
    public final void updateBottomBarVisibility() {
        if (agentInfo.isHideBottomSendBar()) {
            sendPanel.setVisibility(View.GONE);
            visitorHintLayout.setVisibility(View.GONE);
            chatWidget.setPadding(0, 0, 0, ViewUtils.dp2px(getContext(), 12f));
        } else {
            boolean notLoginMode = !com.meituan.passport.LoginState.isLoggedIn() && com.meituan.passport.LoginState.isForceLoginEnabled();
            if (notLoginMode) {
                sendPanel.setVisibility(View.INVISIBLE);
                visitorHintLayout.setVisibility(View.VISIBLE);
            } else {
                sendPanel.setVisibility(View.VISIBLE);
                visitorHintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The event and mode arguments are not used; the session id string goes to markMessageRead.
     */
    @Override
    public void onSessionEvent(String sessionId, String subSessionId, final int event, int mode) {
        markMessageRead(sessionId);
    }

    /**
     * Returns how many items were added, 0 or 1, so onQueryMsgResult can add it to newCount.
     */
    public final int addImageGenerationHint() {
        // The flag is set even when no placeholder is added, so onReceiveFinalMsg can show its tip
        // after any page-end query. The placeholder is added only for an image-generation agent
        // whose last real message came from the current user.
        imageGuideEnabled = true;
        if (AgentUtils.isImageGenerationAgent(agentInfo) && IMUIMsgUtils.isFromCurrentRealUser(
                getLastValidMessage())) {
            getMessageList().add(AgentMessageFactory.createGeneratingImageMessage());
            return 1;
        }
        return 0;
    }

    public final void showImageGuideIfNeeded() {
        if (sessionController != null) {
            // The guide is dispatched while the list holds no more than the init messages plus
            // one; with an init count of 2, that means up to 3 messages.
            int guideThreshold = AgentMessageFactory.getInitMessageCount();
            if (sendPanel != null && getMessageList().size() <= guideThreshold + 1) {
                sendPanel.dispatchEvent(983040, "try_show_image_guide");
            }
        }
    }

    public final void checkImageGuideTip() {
        boolean isNewChat = sessionController != null && sessionController.isFeedGuideFoldEnabled();
        // The hint is added only when the list holds exactly the init messages, the first one is
        // an empty general message, and folded feed guides are off.
        if (getMessageList().size() == AgentMessageFactory.getInitMessageCount()) {
            if (AgentMessageFactory.isEmptyGeneralMessage(getMessageList().get(0)) && !isNewChat) {
                needsRemoveGuide = AgentMessageFactory.addHintMessage(sessionId, agentInfo, getMessageList());
            }
        }
        if (AgentUtils.isImageGenerationAgent(agentInfo)) {
            showImageGuideIfNeeded();
        }
    }

    /**
     * Scans from the end, skipping nulls and local placeholders, and returns null when no such
     * message remains.
     */
    public UIMessage getLastValidMessage() {
        List<UIMessage> messages = this.getMessages();
        if (messages.isEmpty()) {
            return null;
        } else {
            for (int i = messages.size() - 1; i >= 0; --i) {
                UIMessage message = messages.get(i);
                if (message != null && !message.isLocalPlaceholder()) {
                    return message;
                }
            }
            return null;
        }
    }

    @Override
    public List<String> getMessageIds() {
        return chatWidget == null ? null : chatWidget.getVisibleItemMsgIds();
    }

    @Override
    public boolean isAwayFromBottom() {
        return chatWidget == null ? false : chatWidget.isFarFromBottom();
    }

    /**
     * Enters the IM session on every start; onActivityStop leaves it. The greeting voice plays
     * here when greetingEnabled is set, and the queued unread voices play while the agent's
     * greeting flag is still false.
     */
    @Override
    public void onActivityStart() {
        IMClient.getInstance().enterSession(sessionId);
        if (greetingEnabled) {
            onShowGuide();
        }
        if (agentInfo != null && !agentInfo.isPlayedGreeting) {
            playPendingGreetings();
        }
    }

    @Override
    public void onPreScreenShot() {
        if (scrollToLastView != null) {
            scrollToLastView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the button again only if onPreScreenShot hid it, so a button that was GONE before the
     * screenshot stays GONE.
     */
    @Override
    public void onScreenShotTaken() {
        if (scrollToLastView != null && scrollToLastView.getVisibility() == View.INVISIBLE) {
            scrollToLastView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewHidden() {
        if (chatWidget != null && scrollEnabled) {
            chatWidget.scrollToBottom();
        }
    }

    @Override
    public void onSelectMessages(List<String> msgIds, boolean isSelected) {
        if (chatWidget != null) {
            chatWidget.postRefreshItems(msgIds, isSelected);
        }
    }

    /**
     * Selects from the item under the finger to the end of the list. For example, a start index of
     * 3 in an 8-item list marks items 3 to 7 and notifies 5 items from position 3. A negative
     * index, meaning no item there, does nothing.
     */
    @Override
    public void onDragProgress(float x, float y) {
        if (chatWidget != null) {
            int startIndex = chatWidget.getItemPositionAt(x, y);
            if (startIndex >= 0) {
                List<UIMessage> msgList = getMessageList();
                int endIndex = msgList.size() - 1;
                if (startIndex <= endIndex) {
                    for (int i = startIndex; i <= endIndex; i++) {
                        UIMessage uiMsg = msgList.get(i);
                        // Items stop being marked once MultiSelectManager.isLimitReached() holds, but the refresh
                        // still covers the whole range.
                        if (uiMsg != null && !MultiSelectManager.isLimitReached()) {
                            uiMsg.setMultiSelected(true);
                            MultiSelectManager.add(uiMsg);
                        }
                    }
                    chatWidget.notifyRangeChanged(startIndex, endIndex - startIndex + 1);
                }
            }
        }
    }

    /**
     * The result is handled on the main thread through mainHandler, and TTS is checked again there
     * in case it was switched off meanwhile. Text messages not sent by the current user are
     * queued. They play at once only if the greeting already played and the page is resumed;
     * otherwise playPendingGreetings plays them later.
     */
    public final void loadUnreadVoiceMessages() {
        if (!TtsConfig.getInstance().isTtsOpen()) {
            return;
        }
        IMClient.getInstance().getUnreadMessages(sessionId, new IMClient.ResultCallback<List<IMMessage>>() {
            @Override
            public void onResult(final List<IMMessage> result) {
                mainHandler.post(() -> {
                    if (result != null && !result.isEmpty() && TtsConfig.getInstance().isTtsOpen()) {
                        for (IMMessage message : result) {
                            if (message instanceof TextMessage
                                    && !IMUIMsgUtils.isFromCurrentRealUser(message)) {
                                pendingVoiceMessages.add((TextMessage) message);
                            }
                            LogUtil.reportLoganWithTag("SessionPage",
                                    "getUnreadMessageVoice: contentSize=" + pendingVoiceMessages.size());
                        }
                        if (greetingPlayed && resumed) {
                            playPendingGreetings();
                        }
                    }
                });
            }
        });
    }

    /**
     * markMessageRead and the list panel's item update also use this method, with a message uuid
     * as the text.
     */
    @Override
    public void insertText(String text, boolean append) {
        if (chatWidget != null) {
            chatWidget.postRefreshItem(text, append);
        }
    }

    /**
     * At most one timer is pending. The swipe conditions are checked again after 3 seconds, and
     * onActivityPause cancels the timer when the page pauses.
     */
    public final void scheduleSwipeJump() {
        // Starts only in SwipeChatPageActivity with auto swipe on, and returns while a timer is
        // already pending. When the timer fires it swipes only if the page is resumed, the
        // keyboard is hidden and no voice-record popup is showing.
        if (activity instanceof SwipeChatPageActivity && ((SwipeChatPageActivity) activity).isAutoSwipeEnabled()) {
            if (swipeSubscription != null && !swipeSubscription.isUnsubscribed()) {
                return;
            }
            swipeSubscription = Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            if (activity instanceof SwipeChatPageActivity
                                    && ((SwipeChatPageActivity) activity).isAutoSwipeEnabled()
                                    && resumed && !keyboardVisible
                                    && !VoiceRecordPopHelper.getInstance().isShowing()) {
                                ((SwipeChatPageActivity) activity).swipeToNext();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * greetingPlayed is set and the queue cleared even when TTS is off, so queued messages are
     * never spoken later. Empty texts are skipped.
     */
    public final void playPendingGreetings() {
        greetingPlayed = true;
        if (TtsConfig.getInstance().isTtsOpen()) {
            for (TextMessage msg : pendingVoiceMessages) {
                String content = msg.getText();
                if (!TextUtils.isEmpty(content)) {
                    TtsItem item = TtsItem.of(content, msg.getMsgId());
                    TtsPlayManager.getInstance().playTextBySegment(item, agentInfo.agentVoice, false);
                }
            }
        }
        pendingVoiceMessages.clear();
    }

    public final void initKeyboardHelper() {
        keyboardHelper = new KeyboardHelper(activity, this::updateKeyboardState);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * listPanel is created with sessionController, so initSession must build the controller first.
     * As the last child added to the FrameLayout, it is drawn above the earlier children. The
     * scroll-to-last click is wired only when chatWidget was also found.
     */
    public final void findViews(View container) {
        rootLayout = container.findViewById(R.id.root_session_view);
        backgroundView = rootLayout.findViewById(R.id.chat_background);
        sendPanel = rootLayout.findViewById(R.id.xm_sdk_send_panel);
        chatWidget = rootLayout.findViewById(R.id.im_private_chat);
        notificationGuideView = rootLayout.findViewById(R.id.view_notification_guide);
        notificationGuideView.updateHintText(
                "\u5f00\u542f\u901a\u77e5\uff0c\u53ef\u80fd\u6536\u5230\u6765\u81ea\u4ed4\u4ed4\u7684\u4e92\u52a8\u6d88\u606f\u5594");
        notificationGuideView.setPageCid("c_smartassistant_w5ho3tjk");
        loadingLayout = rootLayout.findViewById(R.id.loading_view);
        visitorHintLayout = rootLayout.findViewById(R.id.ll_visitor_hint);
        visitorHintLayout.setOnClickListener(this::onVisitorHintClick);
        listPanel = new SessionWidgetPanel(activity, sessionController);
        rootLayout.addView(listPanel);
        scrollToLastView = rootLayout.findViewById(R.id.iv_scroll_to_last);
        scrollToLastView.setAlpha(0.8f);
        if (scrollToLastView != null && chatWidget != null) {
            scrollToLastView.setOnClickListener(this::onScrollToLastClick);
        }
    }

    /**
     * The adapter gives the panel the live message list and the chat RecyclerView. Event type 1
     * posts an item refresh for each message. Event type 2 refreshes the single item when the
     * batch holds one message, and the whole list otherwise. Both event types are ignored when
     * their data is empty.
     */
    public final void bindListPanel() {
        if (listPanel == null) {
            return;
        }
        listPanel.setAdapter(new ListWidgetPanel.Adapter<UIMessage>() {
            @Override
            public List<UIMessage> getDataList() {
                return getMessageList();
            }

            @Override
            public RecyclerView getRecyclerView() {
                return chatWidget.getHostView();
            }

            @Override
            public void onEvent(ListWidgetPanel.Event<UIMessage> p) {
                if (p != null) {
                    if (!CollectionUtils.isEmpty(p.getData())) {
                        List<UIMessage> msgList = p.getData();
                        switch (p.getType()) {
                            case 1:
                                mainHandler.post(() -> updateItems(msgList));
                                break;
                            case 2:
                                if (msgList.size() == 1) {
                                    markMessageRead(msgList.get(0).getMsgUuid());
                                } else {
                                    long delay = 0;
                                    // When the previous empty-state rebuild in onQueryMsgResult was under 17 ms
                                    // ago, the refresh is pushed back 17 ms. For example, a
                                    // rebuild at t=100 and a refresh request at t=110 posts with a
                                    // 17 ms delay; at t=120 it posts at once.
                                    if (System.currentTimeMillis() - lastQueryTime < 17) {
                                        delay = 17;
                                    }
                                    mainHandler.postDelayed(this::refreshList, delay);
                                }
                                // Event type 2 is also reported to the receive-timeout monitor;
                                // after destroy the monitor is null and this step is skipped.
                                if (receiveTimeoutMonitor != null) {
                                    receiveTimeoutMonitor.notifyAdditionChange();
                                }
                                if (EnvUtils.isDebug()) {
                                    Log.e("SessionPage", "REFRESH_REQ_ADDITION msgList.size()=" + msgList.size());
                                }
                                break;
                        }
                    }
                }
            }

            private void updateItems(List<UIMessage> msgList) {
                for (UIMessage message : msgList) {
                    SessionPage.this.insertText(message.getMsgUuid(), false);
                }
            }

            private void refreshList() {
                updateChatWidgetState(false, false);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindChatWidgetListeners() {
        // Needs both sendPanel and chatWidget to be non-null, because it reads the emotion
        // processor from the send panel while binding the adapter.
        chatWidget.setupAdapter(agentInfo, sessionController, sendPanel.getEmotionProcessor());
        chatWidget.setSessionMsgListDataSource(getMessageList());
        chatWidget.setOnRefreshListener((RefreshLayout layout) -> onPullRefresh(layout));
        // A touch-down on the list closes the send panel's extra area through onDetach.
        chatWidget.setOnTouchDownListener(this::onDetach);
        chatWidget.addScrollListener(new RecyclerView.OnScrollListener() {

            private int scrollState = 0;
            // The net dy since the list last went idle; a negative sum means a net upward scroll.
            // For example, dy values of +30 and then -50 sum to -20 and close the half-screen
            // mode.
            private int scrollDistance;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (newState == 0) {
                    scrollDistance = 0;
                    scrollEnabled = true;
                }
                RecyclerView recycleView = chatWidget.getHostView();
                if (recycleView instanceof HalfScreenRecycleView) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        //当手指拖动列表的时候，设置用户正在滑动
                        HalfScreenRecycleView halfScreenRecycleView = (HalfScreenRecycleView) recycleView;
                        if (halfScreenRecycleView.isUserTouching()) {
                            halfScreenRecycleView.setUserScrolling(true);
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (scrollToLastView != null) {
                            if (chatWidget.isBottomHidden()) {
                                scrollToLastView.setVisibility(View.VISIBLE);
                            } else {
                                scrollToLastView.setVisibility(View.GONE);
                            }
                        }
                        //停止滑动后移除用户正在滑动标志
                        HalfScreenRecycleView halfScreenRecycleView = (HalfScreenRecycleView) recycleView;
                        if (halfScreenRecycleView.isUserScrolling()) {
                            halfScreenRecycleView.setUserScrolling(false);
                            //当停止滑动后，重新判断是否允许弹出半屏
                            if (keyboardHelper != null) {
                                // The half-screen permission is re-evaluated only after a scroll
                                // the user started and that has now stopped, using the current
                                // keyboard and sending states.
                                chatWidget.updateHalfScreenState(keyboardHelper.isKeyboardVisible(), sending);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDistance += dy;
                if (scrollState != 0) {
                    // While a scroll is in progress, scrollEnabled blocks the automatic scroll to
                    // the bottom in onViewHidden. It is set back to true when scrolling goes idle.
                    scrollEnabled = false;
                }
                if (scrollDistance < 0) {
                    chatWidget.setShowHalfScreen(false);
                }
                // Runs on every scroll step, and each call forwards WidgetEvent(1) to the list
                // panel through refreshPanelForAction.
                SessionPage.this.setEntryStatus(1);
            }
        });
    }

    public final void initSendPanel() {
        if (sendPanel == null) {
            return;
        }
        // Sets the visibility of the bars before the listener and init calls, so visitor mode
        // hides input from the start.
        updateBottomBarVisibility();
        sendPanel.setSendPanelEventListener((type, data) -> onSendPanelEvent(type, data));
        sendPanel.init(sessionController, keyboardHelper);
    }

    public final void initTitleBar(AgentInfo agentInfo) {
        titleBarView = rootLayout.findViewById(R.id.title_bar);
        if (titleBarView != null) {
            titleBarView.setAgentInfo(agentInfo);
            titleBarView.setBackVisible(true);
            titleBarView.setBackClickListener(this::onBackClick);
            // These listeners capture the agentInfo parameter, which is the same object
            // initSession stores in the field; onAgentListLoaded updates that object in place, so
            // the listeners see the new data.
            titleBarView.setShareClickListener(view -> onShareClick(agentInfo, view));
            titleBarView.setUserIdentityClickListener(view -> onUserIdentityClick(agentInfo, view));
            titleBarView.setSocialLinkClickListener(view -> onSocialLinkClick(agentInfo, view));
            // A logged-out user gets null as the unread count.
            if (com.meituan.passport.LoginState.isLoggedIn()) {
                titleBarView.setUnReadMsgCount(IMUIManager.getUnReadMsgCount());
            } else {
                titleBarView.setUnReadMsgCount(null);
            }
        }
    }

    /**
     * A batch containing an illegal message stops speech and skips the rest, including the round
     * counting. Everything else requires the page to be resumed and the new-list flag to be set.
     */
    @Override
    public void onReceiveFinalMsg(List<IMMessage> messages, boolean hasList) {
        LogUtil.reportLoganWithTag("SessionPage", "onReceiveFinalMsg isNewFinalMsg: " + hasList);
        if (chatWidget != null && hasList) {
            onPageRefresh();
        }
        if (IllegalMsgManager.getInstance().hasIllegalMsg(messages)) {
            TtsPlayManager.getInstance().stopPlay("SessionPage haveIllegalMsg");
            return;
        }

        if (resumed && chatWidget != null && hasList) {
            scheduleSwipeJump();
            TtsPlayManager.getInstance().playLastText(agentInfo.agentVoice);
            int msgCount = chatWidget.getInnerItemCount();
            NewUserGuideManager.getInstance().tryShowSharingGuide(msgCount, agentInfo, getChatView());

            // The first reply is not counted when it is a greeting. For example, a greeting
            // followed by one answer leaves the count at 1, not 2.
            if (receivedRound == 0) {
                if (messages == null || !IMUIMsgUtils.isGreeting(messages.get(0))) {
                    receivedRound += 1;
                    onVisitorChatRound(receivedRound);
                }
            } else {
                receivedRound += 1;
                onVisitorChatRound(receivedRound);
            }

            // The tip shows once, on round 1, when image generation is enabled and the list holds
            // no more than init count plus 3 messages; with an init count of 2, that means up to 5
            // messages.
            int extra = AgentMessageFactory.getInitMessageCount() + 1;
            if (receivedRound == 1 && imageGuideEnabled && getMessageList().size() <= extra + 2
                    && ActivityUtils.isAlive(activity)) {
                sendPanel.showAfflatusGuideTips();
            }
            // Each of these fires only on the exact round, so it fires at most once per round
            // count. The review dialog waits 2000 ms on mainHandler and is dropped by onActivityDestroy if the
            // page is torn down first.
            if (receivedRound == UserReviewManager.getInstance().getDialogRound()) {
                mainHandler.postDelayed(this::showReviewDialog, 2000);
            }
            if (receivedRound == 15 && notificationGuideView != null) {
                notificationGuideView.showInChatPage(getContext());
            }
        }
    }

    /**
     * Only logged-out users are tracked. Each call adds a round, and rounds 10 and above also set
     * the over-ten-rounds mark.
     */
    public final void onVisitorChatRound(int round) {
        if (!com.meituan.passport.LoginState.isLoggedIn()) {
            VisitorDialogHelper.incrementDialogRounds();
            if (round >= 10) {
                VisitorDialogHelper.markSingleDialogOverTenRounds();
            }
        }
    }

    @Override
    public void handleBackTrace(BackTraceEvent event) {
        if (scrollToLastView != null) {
            scrollToLastView.setVisibility(View.GONE);
        }
        // Only rewinds when the event is for this page's agent; other agents' events just hide the
        // button.
        if (chatWidget != null && event.getKey().equals(agentInfo.agentId)) {
            chatWidget.removeMessagesAfter(event.getMessage());
        }
    }

    /**
     * For this agent, it clears the rounds and the list and rebinds the empty list. It then
     * rebuilds the init messages and rebinds again with the async flag set.
     */
    @Override
    public void handleResetEvent(ResetEvent event) {
        if (scrollToLastView != null) {
            scrollToLastView.setVisibility(View.GONE);
        }
        if (chatWidget != null && event.getAgentId().equals(agentInfo.agentId)) {
            if (scrollToLastView != null) {
                scrollToLastView.setVisibility(View.GONE);
            }
            receivedRound = 0;
            getMessageList().clear();
            updateChatWidgetState(false, false);
            chatWidget.sendInitMessage(getMessageList(), event.deleteLocal, sessionController != null && sessionController.isFeedGuideFoldEnabled());
            updateChatWidgetState(false, true);
        }
    }

    @Override
    public void onSendMessageSuccess(List<UIMessage> messages, List<UIMessage> promise) {
        // The first successful send before any reply removes the hint message added by
        // checkImageGuideTip.
        if (receivedRound == 0 && needsRemoveGuide) {
            onRefresh();
        }
        if (scrollToLastView != null) {
            scrollToLastView.setVisibility(View.GONE);
        }
        updateBottomState(true);
        if (TtsConfig.getInstance().isTtsOpen()) {
            ExoPlayerManager.getInstance().reportAndPause();
        }
        if (promise != null) {
            // Only the first promise with a non-empty uuid is reported and tracked for timeouts;
            // the loop stops there.
            for (UIMessage message : promise) {
                if (!TextUtils.isEmpty(message.getMsgUuid())) {
                    reportSendClick(message.getMsgUuid());
                    if (receiveTimeoutMonitor != null) {
                        receiveTimeoutMonitor.onMessageSend(message.getMsgUuid());
                    }
                    break;
                }
            }
        }
        // Image agents get a generating-image placeholder in the list, and other agents start the
        // speech monitor instead.
        if (AgentUtils.isImageGenerationAgent(agentInfo)) {
            onSendingMessage(AgentMessageFactory.createGeneratingImageMessage());
        } else {
            TtsMonitor.getInstance().start();
        }
        if (sessionController != null) {
            sessionController.onMessageSent();
        }
    }

    /**
     * Removes the first message whose raw type is 105. If none is found, needsRemoveGuide stays
     * set.
     */
    @Override
    public void onRefresh() {
        int position = -1;
        List<UIMessage> messages = getMessageList();
        for (int i = 0; i < messages.size(); i++) {
            UIMessage uiMessage = messages.get(i);
            if (uiMessage != null && uiMessage.getRawMsg() != null) {
                IMMessage message = uiMessage.getRawMsg();
                if (message.getMsgType() == 105) {
                    position = i;
                    break;
                }
            }
        }

        if (position >= 0) {
            needsRemoveGuide = false;
            getMessageList().remove(position);
            chatWidget.notifyItemRemovedAt(position);
        }
    }

    @Override
    public void onUpdateMsgProgress(UIMessage message, int status) {
        if (chatWidget != null) {
            chatWidget.notifyItemRemovedAt(status);
        }
    }

    /**
     * Replaces a trailing placeholder with the new message. The position is taken as the last
     * index before the removal, so the widget is told which row went away, and the new message is
     * then appended and the list rebound.
     */
    @Override
    public void onSendingMessage(UIMessage message) {
        if (chatWidget != null) {
            UIMessage lastMessage = chatWidget.getLastUIMessage();
            // A new message is appended whether or not the widget already has a last message.
            if (lastMessage != null) {
                if (lastMessage.isLocalPlaceholder()) {
                    int position = getMessageList().size() - 1;
                    getMessageList().remove(lastMessage);
                    chatWidget.notifyItemRemovedAt(position);
                }
            }
            getMessageList().add(message);
            chatWidget.refreshAdapter(true, true);
        }
    }

    /**
     * A raw type 12 message with status 15 only triggers a bottom refresh. Other messages are
     * refreshed in place. Status 16 with a non-zero result shows the cancel-failed toast. Statuses
     * 4, 5 and 900 to 1000 show the error notice, except with result -9999, which is only logged.
     */
    @Override
    public void onUpdateMsgStatus(UIMessage message, int resultCode) {
        // Returns without touching views unless ActivityUtils.isAlive accepts the
        // activity.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        if (chatWidget != null && message != null && message.getRawMsg() != null) {
            if (message.getRawMsg().getMsgType() == 12 && message.getMsgStatus() == 15) {
                updateBottomState(false);
            } else {
                markMessageRead(message.getMsgUuid());
                int msgStatus = message.getMsgStatus();
                if (msgStatus == 16 && resultCode != 0) {
                    ToastUtils.show(getContext(), R.string.xm_sdk_session_msg_cancel_fail);
                } else if (msgStatus == 5 || msgStatus == 4
                        || msgStatus >= 900 && msgStatus <= 1000) {
                    if (resultCode != -9999) {
                        ErrorUtils.showErrorNotify(getContext(), resultCode);
                    } else {
                        LogUtil.reportLoganWithTag("SessionPage",
                                "SessionFragment，onUpdateMsgStatus, sendStatus and rescode not match, status="
                                        + msgStatus);
                    }
                }
            }
        }
    }

    /**
     * messages must not be null, since it is iterated before any check. The list refresh, panel
     * event 2, speech monitor and timeout monitor run every time. Scrolling and speech require the
     * page to be resumed.
     */
    @Override
    public void onReceiveMsg(List<UIMessage> promise, final List<UIMessage> messages) {
        LogUtil.reportLoganWithTag("SessionPage", "onReceiveMsg");
        if (scrollToLastView != null) {
            scrollToLastView.setVisibility(View.GONE);
        }

        boolean hasFeedGuideMsg = false;
        for (UIMessage message : messages) {
            if (message.isFeedGuideMessage()) {
                hasFeedGuideMsg = true;
                break;
            }
        }

        if (getMessageList().size() == AgentMessageFactory.getInitMessageCount()) {
            checkImageGuideTip();
        }
        if (chatWidget != null) {
            // The scroll state is passed as false when the batch has a feed-guide message, or when
            // chatWidget.isBrowsingHistory() holds and the batch is empty.
            updateBottomState(!(hasFeedGuideMsg
                    || (chatWidget.isBrowsingHistory() && messages.isEmpty())));
        }

        refreshPanelForAction(2, messages);
        TtsMonitor.getInstance().onBotReplyFinish();

        if (receiveTimeoutMonitor != null) {
            receiveTimeoutMonitor.onMessageReceive(messages);
        }
        if (resumed) {
            for (UIMessage message : messages) {
                if (message.isFeedGuideMessage() && chatWidget != null) {
                    // A text feed guide disables the half-screen mode. A greeting feed guide
                    // enables it again 500 ms after scrolling to it. Both are spoken when they
                    // carry text and TTS is on.
                    if (message.isFeedGuideTextMessage()) {
                        message.setNewReceivedFeedGuideMessage();
                        chatWidget.setHalfScreenEnable(false);
                        chatWidget.scrollToFeedGuide();
                        IMMessage immessage = message.getRawMsg();
                        if (immessage instanceof TextMessage && TtsConfig.getInstance().isTtsOpen()) {
                            String content = ((TextMessage) immessage).getText();
                            if (!TextUtils.isEmpty(content)) {
                                TtsItem item = TtsItem.of(content, message.getRawMsg().getMsgId());
                                TtsPlayManager.getInstance().playTextBySegment(item, agentInfo.agentVoice, false);
                            }
                        }
                    } else {
                        if (message.isFeedGuideGreetingMessage()) {
                            message.setNewReceivedFeedGuideMessage();
                            chatWidget.scrollToFeedGuide();
                            chatWidget.postDelayed(this::enableHalfScreen, 500);
                            IMMessage immessage = message.getRawMsg();
                            if (immessage instanceof TextMessage && TtsConfig.getInstance().isTtsOpen()) {
                                String content = ((TextMessage) immessage).getText();
                                if (!TextUtils.isEmpty(content)) {
                                    TtsItem item = TtsItem.of(content, message.getRawMsg().getMsgId());
                                    TtsPlayManager.getInstance().playTextBySegment(item, agentInfo.agentVoice, false);
                                }
                            }
                        }
                    }
                } else {
                    String ttsPlayText = "";
                    // Text without msgSequenceType in its extension refreshes the panel and is
                    // spoken directly. Text that has it, and non-text types, fall back to
                    // getNonTextMsgTTSPlayText.
                    if (message.isTextType() && message.getRawMsg() != null) {
                        String extension = message.getRawMsg().getExtension();
                        if (TextUtils.isEmpty(message.getRawMsg().getExtension())
                                || !extension.contains("msgSequenceType")) {
                            onPageRefresh();
                            ttsPlayText = ((TextMessage) message.getRawMsg()).getText();
                        }
                    } else if (message.isMultiImageType()) {
                        onPageRefresh();
                    }

                    if (TextUtils.isEmpty(ttsPlayText)) {
                        ttsPlayText = IMUIMsgUtils.getNonTextMsgTTSPlayText(message.getRawMsg());
                    }
                    if (!TextUtils.isEmpty(ttsPlayText) && TtsConfig.getInstance().isTtsOpen()) {
                        TtsItem ttsItem = TtsItem.of(ttsPlayText, message.getRawMsg().getMsgId());
                        TtsPlayManager.getInstance().playTextBySegment(ttsItem, agentInfo.agentVoice, false);
                        LogUtil.reportLoganWithTag("TTS",
                                "SessionPage onReceiveMsg playTextBySegment MsgViewType:" + message.getMsgViewType());
                    }
                }
            }
        }
    }

    /**
     * The refresh spinner closes when the query ends, and showNoData runs when there is nothing
     * more. pageEnd is a before value of 1 together with the query end. A before value of 2 takes
     * the anchor path, which keeps the scroll position instead of refreshing with a scroll.
     */
    @Override
    public void onQueryMsgResult(List<UIMessage> messages, int direction, int before,
                                 boolean hasMore, boolean isQueryEnd) {
        if (chatWidget == null) {
            return;
        }
        if (isQueryEnd) {
            chatWidget.closeRefresh();
        }
        if (!hasMore) {
            chatWidget.showNoData();
        }
        boolean pageEnd = before == 1 && isQueryEnd;
        boolean after = before == 2;
        boolean done = direction == 4;
        int addCount = CollectionUtils.sizeOf(messages);
        boolean isNewChat = sessionController != null && sessionController.isFeedGuideFoldEnabled();
        // The greeting is removed from the shared list only for direction 1 with folded feed
        // guides on; a failure to remove is ignored.
        if (direction == 1 && isNewChat && addCount > 0 && IMUIMsgUtils.isGreeting(messages.get(0))) {
            // 只针对首次进入：从列表中移除打招呼消息
            try {
                getMessageList().remove(messages.get(0));
            } catch (Exception ignored) {
            }
        }
        int newCount;
        // The empty state is rebuilt for direction 4 when there is nothing more, or when nothing
        // was loaded and the list is empty.
        if (done && agentInfo != null && (!hasMore || addCount == 0 && getMessageList().isEmpty())) {
            // 更新空态上文消息
            Pair<Boolean, Integer> result = chatWidget.sendInitMessage(getMessageList(), false, isNewChat);
            boolean effect = result.first;
            if (effect) {
                if (!greetingEnabled || resumed) {
                    onShowGuide();
                }
                checkImageGuideTip();
            }
            // The item count to show combines rows that sendInitMessage adds for the empty state with the rows
            // just loaded. For example, sendInitMessage returning (true, 2) with addCount 3 gives newCount 5,
            // and one image-generation placeholder at page end makes it 6.
            newCount = result.second + addCount;
            lastQueryTime = System.currentTimeMillis();
        } else {
            newCount = addCount;
        }
        if (pageEnd) {
            newCount += addImageGenerationHint();
        }
        if (newCount > 0) {
            if (!after) {
                updateChatWidgetState(true, false);
            } else {
                // Scrolls to the anchor's new index when the anchor is still in the list, and
                // otherwise to newCount. For example, 20 older messages inserted above the anchor
                // put it at index 20.
                int position = newCount;
                if (anchorMessage != null) {
                    int index = messagePresenter.indexOf(anchorMessage.getMsgUuid(), true);
                    if (index >= 0) {
                        position = index;
                    }
                }
                updateChatWidgetState(false, false);
                chatWidget.scrollToPositionWithOffset(position, newCount);
            }
        }
        if (addCount > 0) {
            refreshPanelForAction(3, messages);
        }
        LogUtil.reportLoganWithTag("SessionPage",
                "SessionPage onQueryMsgResult: addCount=" + addCount + " newCount=" + newCount + " type=" + direction + " preType=" + before + " hasMore=" + hasMore + " isQueryEnd=" + isQueryEnd);
    }

    public void updateBottomState(boolean showScroll) {
        updateChatWidgetState(showScroll, true);
    }

    /**
     * Both flags go to chatWidget.refreshAdapter unchanged; updateBottomState passes true as the
     * second flag.
     */
    public final void updateChatWidgetState(boolean load, boolean asyncQuery) {
        if (chatWidget != null) {
            chatWidget.refreshAdapter(load, asyncQuery);
        }
    }

    /**
     * listPanel receives the action every time. The bottom bar and title bar are changed only when
     * sendPanel exists. Actions 6 and 8 hide share, voice and the input area. Action 7 restores
     * them and clears multi-selection. On 6 and 7 the shown items are bound again.
     */
    public final void refreshPanelForAction(int action, List<UIMessage> messages) {
        if (listPanel != null) {
            WidgetEvent effect = new WidgetEvent(action);
            listPanel.handleEvent(effect.setMessages(messages));
            if (sendPanel == null) {
                return;
            }
            switch (action) {
                case 6:
                case 8:
                    visitorHintLayout.setVisibility(View.GONE);
                    sendPanel.setVisibility(View.INVISIBLE);
                    titleBarView.setShareVisible(false);
                    titleBarView.setVoicePlayVisible(false);
                    break;
                case 7:
                    titleBarView.setShareVisible(true);
                    titleBarView.setVoicePlayVisible(true);
                    updateBottomBarVisibility();
                    List<UIMessage> messageList = getMessageList();
                    for (UIMessage uiMessage : messageList) {
                        if (uiMessage.isMultiSelected()) {
                            uiMessage.setMultiSelected(false);
                        }
                    }
                    break;
            }
            // the items bound before the mode changed show or hide their checkboxes once bound again
            if (action == 6 || action == 7) {
                // Actions 6 and 7 also rebind the list, and 8 does not. Any other action, such as
                // 1, 4 or 5 from setEntryStatus, only reaches listPanel.
                updateChatWidgetState(false, false);
            }
        }
    }

    /**
     * Forwards the id to insertText with append true; the list panel's item updates pass false
     * instead.
     */
    public final void markMessageRead(String uuid) {
        insertText(uuid, true);
    }

    /**
     * Handles only the first ban-type message in the batch. It refreshes the user's state,
     * throttles the toast to one per 3000 ms, and gives the user's own banned text back to the
     * send panel. For example, a toast at 10000 blocks another at 12500 but not one at 13100.
     */
    @Override
    public void onReceiveRecallMsg(List<UIMessage> pair, List<UIMessage> second) {
        boolean refresh = false;
        updateBottomState(false);
        for (UIMessage uiMsg : pair) {
            if (!IMUIMsgUtils.isBanType(uiMsg)) {
                continue;
            }
            UserViolationManager.getInstance().refreshUserState();
            long curTime = System.currentTimeMillis();
            if (activity != null && curTime - lastErrorToastTime > 3000) {
                lastErrorToastTime = curTime;
                KLToast.showToast(activity, "\u6362\u4e2a\u8bdd\u9898\u53ed\uff5e", 1);
            }
            if (IMUIMsgUtils.isFromCurrentRealUser(uiMsg) && uiMsg.getRawMsg() instanceof TextMessage) {
                String targetText = ((TextMessage) uiMsg.getRawMsg()).getText();
                if (sendPanel != null && ActivityUtils.isAlive(activity)) {
                    sendPanel.dispatchFunctionEvent("ban_type_message_recall", targetText);
                }
            }
            LogUtil.reportLoganWithTag("SessionPage", "onReceiveRecallMsg isBanType=true msgID=" + uiMsg.getMsgID());
            refresh = true;
            break;
        }
        if (refresh) {
            onPageRefresh();
        }
    }

    @Override
    public void onDBStateChange(DBState state) {
        IMLog.i("onDBStateChange:state=" + state);
        // History is queried again, with direction 3, once the database reports READY and DBProxy
        // confirms it.
        if (state == DBState.READY) {
            if (DBProxy.getInstance().checkReady()) {
                messagePresenter.queryMessages(3);
            }
        }
    }

    @Override
    public void onPageRefresh() {
        // The activity check covers calls that arrive after destroy, which nulls activity.
        if (sendPanel != null && ActivityUtils.isAlive(activity)) {
            sendPanel.dispatchEvent(983040, "refresh_afflatus");
        }
    }

    @Override
    public void onShowGuide() {
        // The greeting counts as showing when it is the last message, or the second to last with
        // an agent hint after it.
        List<UIMessage> messages = this.getMessages();
        // 如果最后一条消息为打招呼消息，则播放打招呼语音
        boolean greetingHint = false;
        if (!messages.isEmpty()) {
            if (IMUIMsgUtils.isGreeting(messages.get(messages.size() - 1))) {
                greetingHint = true;
            } else if (messages.size() >= 2 && IMUIMsgUtils.isAgentHintMessage(messages.get(messages.size() - 1))) {
                if (IMUIMsgUtils.isGreeting(messages.get(messages.size() - 2))) {
                    greetingHint = true;
                }
            }
        }
        if (agentInfo != null && !agentInfo.isPlayedGreeting && !TextUtils.isEmpty(agentInfo.greetingWords)
                && TtsConfig.getInstance().isTtsOpen()) {
            if (GreetingGuideManager.getInstance().isGreetingVoiceEnabled() && greetingHint) {
                // The flag is set on the shared AgentInfo before playback, so the greeting is
                // spoken at most once per object, even if onShowGuide runs again from onActivityStart, onQueryMsgResult or
                // initSession.
                agentInfo.isPlayedGreeting = true;
                TtsItem item = TtsItem.of(agentInfo.greetingWords, 0);
                TtsPlayManager.getInstance().playTextBySegment(item, agentInfo.agentVoice, false);
                LogUtil.reportLoganWithTag("TTS", "SessionPage tryToPlayAgentGreeting playTextBySegment");
            }
        }
    }

    /**
     * The title bar statistics run only when the title bar exists. A pending agent reload is
     * consumed here, and resume status 4 goes to the list panel.
     */
    @Override
    public void onActivityResume() {
        resumed = true;
        if (titleBarView != null) {
            titleBarView.onRelease();
            Map<String, Object> map = new HashMap<>(1);
            map.put("agent_id", agentInfo == null ? "" : agentInfo.agentId);
            StatisticsUtils.viewEvent(this, "b_smartassistant_f8hx8ilt_mv",
                    getPageCid(), StatisticsUtils.createValLab(map));
            reportViewEvent(agentInfo);
        }
        if (sendPanel != null) {
            sendPanel.onLifecycleResume();
        }
        if (agentInfo != null) {
            setNavigationColor(agentInfo.tabColor);
        }
        if (pendingAgentReload) {
            pendingAgentReload = false;
            if (agentInfo != null) {
                loadAgentInfo(agentInfo.agentId);
            }
        }
        setEntryStatus(4);
        TeenagerModeHelper.tryDismissAntiAddictionDialogFragment(activity, agentInfo);
    }

    @Override
    public void onLoginChanged() {
        if (titleBarView != null) {
            titleBarView.unregisterVoicePlay();
        }
    }

    @Override
    public void onDetach() {
        if (sendPanel != null) {
            sendPanel.closeExtra();
        }
    }

    /**
     * Cancelling the swipe timer here stops a queued auto-swipe after the page leaves the
     * foreground; the timer itself also checks resumed.
     */
    @Override
    public void onActivityPause() {
        resumed = false;
        if (titleBarView != null) {
            titleBarView.stopVoiceAnimation();
        }
        if (sendPanel != null) {
            sendPanel.onLifecyclePause();
        }
        if (swipeSubscription != null && !swipeSubscription.isUnsubscribed()) {
            swipeSubscription.unsubscribe();
            swipeSubscription = null;
        }
        setEntryStatus(5);
    }

    @Override
    public void onActivityStop() {
        // Leaving the IM session here pairs with enterSession in onActivityStart; the page-view
        // statistic is sent on each stop.
        if (sendPanel != null) {
            sendPanel.closeExtra();
        }
        IMClient.getInstance().leaveSession(sessionId);
        reportPageView();
    }

    @Override
    public void onActivityDestroy() {
        // After this runs, activity, sessionController, listPanel, keyboardHelper and
        // receiveTimeoutMonitor are null, and mainHandler has no queued tasks, including a pending
        // review dialog or spinner reset. Later callbacks rely on their null checks.
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
            timeoutSubscription = null;
        }
        if (sendPanel != null) {
            sendPanel.onLifecycleDestroy();
        }
        if (listPanel != null) {
            listPanel.release();
            listPanel = null;
        }
        if (keyboardHelper != null) {
            keyboardHelper.onDetach();
            keyboardHelper = null;
        }
        if (receiveTimeoutMonitor != null) {
            receiveTimeoutMonitor.onSessionEnd();
            receiveTimeoutMonitor = null;
        }
        if (agentListSubscription != null && !agentListSubscription.isUnsubscribed()) {
            agentListSubscription.unsubscribe();
            agentListSubscription = null;
        }
        messagePresenter.destroy();
        if (sessionController != null) {
            sessionController.removeListener(this);
            sessionController = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        unregisterEvents();
        activity = null;
        MultiSelectManager.clear();
        ExoPlayerManager.getInstance().release();
        UserViolationManager.getInstance().unregister(this);
    }

    @Override
    public void onUserViolationStatusChange(UserViolationInfo violationInfo) {
        LogUtil.reportLoganWithTag("SessionPage",
                "用户违规状态发生变更, status = " + violationInfo.getUserAccountStatus());

        if (rootLayout != null) {
            ViewUtils.hideKeyBoard(rootLayout, 0);
        }

        // Passing false leaves the blacklist and offline states untouched and only resets the
        // panel's extras and plugins.
        refreshSendPanel(false);
    }

    /**
     * Reads agentInfo without a null check; it is called from onSendMessageSuccess only for the
     * first promise with a uuid.
     */
    public final void reportSendClick(String messageId) {
        if (!messageSendReported) {
            messageSendReported = true;
            Map<String, Object> map = new HashMap<>(6);
            map.put("agent_id", agentInfo.agentId);
            map.put("message_id", messageId);
            map.put("page_source", pageSource);
            map.put("entry_status", entryStatus);
            map.put("agent_type", agentInfo.agentType);
            map.put("task_id", (taskId != null) ? taskId : "");
            StatisticsUtils.clickEvent(this, "b_smartassistant_ob42qnzh_mc",
                    "c_smartassistant_w5ho3tjk", StatisticsUtils.createValLab(map));
        }
    }

    public final void reportClickEvent(AgentInfo agentInfo) {
        if (agentInfo == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentInfo.agentId);
        // The creator of an agent with no link is reported under the edit event id; every other
        // click uses the link event id.
        String bid = agentInfo.isCreatedByCurrentUser() && !agentInfo.isSocialLinkExist()
                ? "b_smartassistant_1jlk9irj_mc" : "b_smartassistant_rysquay7_mc";
        StatisticsUtils.clickEvent(this, bid, "c_smartassistant_w5ho3tjk",
                StatisticsUtils.createValLab(map));
    }

    public final void reportViewEvent(AgentInfo agentInfo) {
        if (agentInfo == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentInfo.agentId);
        // Private agents of the creator report no view event; other creator agents report the edit
        // or link view, and other users' agents report one only when a link exists.
        if (agentInfo.isCreatedByCurrentUser()) {
            // 自己创建的智能体
            if (!agentInfo.isPrivateAgent()) {
                String bid = !agentInfo.isSocialLinkExist() ? "b_smartassistant_1jlk9irj_mv"
                        : "b_smartassistant_rysquay7_mv";
                StatisticsUtils.viewEvent(this, bid, "c_smartassistant_w5ho3tjk",
                        StatisticsUtils.createValLab(map));
            }
        } else {
            // 别人创建的智能体
            if (agentInfo.isSocialLinkExist()) {
                StatisticsUtils.viewEvent(this, "b_smartassistant_rysquay7_mv", "c_smartassistant_w5ho3tjk",
                        StatisticsUtils.createValLab(map));
            }
        }
    }

    public final void reportShareClick(AgentInfo agentInfo) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentInfo != null ? agentInfo.agentId : "");
        StatisticsUtils.clickEvent(this, "b_smartassistant_f8hx8ilt_mc",
                "c_smartassistant_w5ho3tjk", StatisticsUtils.createValLab(map));
    }

    /**
     * Returns without reporting once onActivityDestroy has nulled sessionController, or when there
     * is no agent.
     */
    public final void reportPageView() {
        if (agentInfo == null || sessionController == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("agent_id", agentInfo.agentId);
        // content_id falls back to an empty string when sessionController.getContentId() is null.
        map.put("content_id", sessionController.getContentId() == null ? "" : sessionController.getContentId());
        map.put("page_source", pageSource);
        map.put("message_count", sessionController.getMessageCount());
        map.put("task_id", taskId != null ? taskId : "");
        StatisticsUtils.viewEvent(this, "b_smartassistant_oflt2n5s_mv",
                "c_smartassistant_w5ho3tjk", StatisticsUtils.createValLab(map));
    }

    /**
     * Scrolling passes 1, resume passes 4 and pause passes 5; refreshPanelForAction only forwards
     * these to the list panel.
     */
    @Override
    public final void setEntryStatus(int status) {
        refreshPanelForAction(status, null);
    }

    @Override
    public void showLoading(String tip) {
        loadingLayout.showLoading(tip);
    }

    @Override
    public void onEnterChat() {
        loadingLayout.dismissLoading();
    }

    @Override
    public SessionTitleBarApi getChatView() {
        return titleBarView;
    }

    @Override
    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    /**
     * The wrapper is a read-only view, not a copy, so later changes to the presenter's list show
     * through it.
     */
    @Override
    public final List<UIMessage> getMessages() {
        if (CollectionUtils.isEmpty(getMessageList())) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(getMessageList());
    }

    private void enableHalfScreen() {
        chatWidget.setHalfScreenEnable(true);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (sendPanel != null) {
            sendPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns null until the send panel is found; afterwards the plugin lookup is done by the
     * panel.
     */
    @Override
    public final <T> T getComponent(Class<T> componentClass) {
        if (sendPanel == null) {
            return null;
        }
        return sendPanel.getSendPanelPlugin(componentClass);
    }

    /**
     * Logged-out users get no watermark. Private agents get an extra line above the user id line.
     */
    public final void addWaterMark() {
        if (com.meituan.passport.LoginState.isLoggedIn()) {
            String waterMark = "ID" + UserCenter.getInstance().getUserId();
            if (agentInfo != null && agentInfo.isPrivateAgent()) {
                waterMark = "AI仅供个人使用" + "\n" + waterMark;
            }
            WaterMarkUtil.addWaterMarkView(activity, rootLayout, waterMark);
        }
    }

    /**
     * An empty or unparseable color string falls back to the bg_black resource; Color.parseColor
     * throws IllegalArgumentException for a string it cannot read.
     */
    public final void setNavigationColor(String colorStr) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (TextUtils.isEmpty(colorStr)) {
                    window.setNavigationBarColor(ContextCompat.getColor(getContext(), R.color.bg_black));
                } else {
                    try {
                        String color = colorStr;
                        window.setNavigationBarColor(Color.parseColor(color));
                    } catch (Exception e) {
                        window.setNavigationBarColor(ContextCompat.getColor(getContext(), R.color.bg_black));
                    }
                }
            }
        }
    }

    /**
     * The result is observed on the main thread. The subscription is kept so that
     * onActivityDestroy can cancel it, and an empty id sends no request.
     */
    public final void loadAgentInfo(String agentId) {
        if (!TextUtils.isEmpty(agentId)) {
            agentListSubscription = BusinessApiService.getInstance().apis.getAgentListByAgentId(agentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onAgentListLoaded(agentId, response), throwable -> {
                        logAgentError(throwable);
                    });
        }
    }

    /**
     * Only the first returned agent is used, and only when its id matches the request; it is
     * merged into the current agent object, which the title bar listeners also hold.
     */
    private void onAgentListLoaded(String agentId, BaseResponse<AgentListResponse> response) {
        if (response == null || response.data == null || response.data.agentList == null
                || response.data.agentList.isEmpty()) {
            LogUtil.reportLoganWithTag("SessionPage", "updateAgentInfo, 获取机器人信息失败, 返回数据为空");
        } else {
            AgentInfo agentInfo = response.data.agentList.get(0);
            if (agentId.equals(agentInfo.agentId)) {
                this.agentInfo.updateAgentInfo(agentInfo);
                refreshAgentInfo();
            }
        }
    }

    public static void logAgentError(Throwable e) {
        LogUtil.reportLoganWithTag("SessionPage",
                " updateAgentInfo, 获取机器人信息失败, throwable " + e.getLocalizedMessage());
    }

    @Override
    public boolean isInputActive() {
        return keyboardVisible;
    }

    @Override
    public void onInputText(String text) {
        insertText(text, false);
    }

    // ================== 右滑聊天页（SwipeChatPageActivity）调用 ==================

    public SessionContext getSessionContext() {
        return sessionController;
    }

    public SessionTitleBarApi getTitleBarApi() {
        return getChatView();
    }

    public void hideScrollToLast() {
        onPreScreenShot();
    }

    public void restoreAfterScreenShot() {
        onScreenShotTaken();
    }

    public boolean shouldHandleSwipeUp(MotionEvent event) {
        return isTouchIntercepted(event);
    }

    public boolean shouldHandleSwipeDown(MotionEvent event) {
        return isTouchPassthrough(event);
    }

    /**
     * 静音进入：自动播放已关闭，停掉标题栏的播放动画
     */
    public void hideTitleBarProgress() {
        if (titleBarView != null) {
            titleBarView.stopVoiceAnimation();
        }
    }

    /**
     * 音量调整好后，播放等待中的消息
     */
    public void onGuideAdjusted() {
        if (resumed) {
            playPendingGreetings();
        }
    }
}
