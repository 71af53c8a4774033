package com.meituan.like.android.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.common.weaver.interfaces.Weaver;
import com.meituan.like.android.R;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.mrn.WowMrnFragment;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.tabconfig.HomePageTabConfig;
import com.meituan.like.android.common.push.PushManager;
import com.meituan.like.android.common.push.badgenumber.BadgeNumberManager;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.user.UserViolationManager;
import com.meituan.like.android.common.utils.ClickUtils;
import com.meituan.like.android.common.utils.ColdLaunchMonitor;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.MrnRouterUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.StringUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.DoubleTapListener;
import com.meituan.like.android.common.view.HomeTabView;
import com.meituan.like.android.common.view.NotificationGuideView;
import com.meituan.like.android.home.HomeStateManager;
import com.meituan.like.android.home.chat.ChatFragment;
import com.meituan.like.android.home.discover.DiscoverFragment;
import com.meituan.like.android.home.manager.HomeManager;
import com.meituan.like.android.home.manager.operation.OperationDialogManager;
import com.meituan.like.android.home.mine.UserCenterFragment;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.like.android.router.AppLinkManager;
import com.meituan.like.android.router.BaseRouterActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.LoginState;
import com.sankuai.common.utils.NetUtils;
import com.sankuai.common.utils.m;
import com.sankuai.titans.protocol.utils.PublishCenter;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * HomeActivity - 应用首页
 */
public class HomeActivity extends BaseRouterActivity
        implements IMClient.OnSessionChangeListener, com.meituan.metrics.Named {

    private static final String TAG = "HomeActivity";
    // ================== 连续点击上报日志 ==================
    private static final long TAP_TIME_INTERVAL_MS = 500;
    private static final int TAP_TIME_THRESHOLD = 7;
    // ================== 待处理状态 ==================
    public static int pendingTabCode;
    public static AgentInfo pendingAgentInfo;
    public View loginBar;
    public NotificationGuideView notificationGuideView;
    public FragmentManager fragmentManager;
    public String currentTab;
    public HomePageTabConfig tabConfig;
    public HomeTabView chatTab;
    public HomeTabView discoverTab;
    public HomeTabView mineTab;
    public Subscription timerSubscription;
    public JSONObject pendingParams;
    public int tapCount = 0;
    public long lastTapTime = 0;
    public long lastBackPressTime = 0;
    public boolean pageViewed = false;
    // ================== Fragment 容器 ==================
    public final Map<String, Fragment> fragments = new HashMap<>();
    // ================== 状态管理 ==================
    public final HomeStateManager homeStateManager = new HomeStateManager();
    // ================== Tab 相关 ==================
    public final List<HomeTabView> tabViews = new ArrayList<>();
    // ================== MRN 加载状态 ==================
    public boolean mrnLoaded = false;
    public final ViewTreeObserver.OnPreDrawListener preDrawListener =
            () -> {
                if (mrnLoaded) {
                    removePreDrawListener();
                    return true;
                }
                return false;
            };

    /**
     * 检查是否需要强制登录
     */
    private void checkForceLogin() {
        if (ActivityUtils.isActivityAlive(this)) {
            try {
                boolean isNeedForceLogin = !LoginState.isLoggedIn() && LoginState.isForceLoginEnabled();
                if (isNeedForceLogin && !EnvUtils.isDebug()) {
                    LoginState.startLogin(this, getPageCid());
                }
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "ForceLogin error:" + e);
            }
        }
    }

    /**
     * 刷新首页数据
     */
    public static void refreshHomeData() {
        HomeManager.getInstance().refreshConfig();
        HomeManager.getInstance().refreshData();
    }

    /**
     * 更新会话列表
     */
    private void updateSessionList(List<com.sankuai.xm.im.session.entry.SessionEntry> sessions) {
        // 底栏小红点
        updateUnreadBadge();
        // ChatFragment 会话列表刷新
        ChatFragment chatFragment = getChatFragment();
        if (chatFragment != null) {
            chatFragment.refreshSessions(sessions);
        }
    }

    /**
     * 3秒后MRN未加载完成的兜底处理
     */
    private void onMrnLoadTimeout(Long aLong) {
        if (!mrnLoaded) {
            LogUtil.reportLoganWithTag(TAG, "3秒之后MRN还未加载完成, 请注意");
            markMrnLoaded();
            removePreDrawListener();
            unsubscribeTimer();
        }
    }

    public static void setPendingAgentInfo(AgentInfo info) {
        // 未登录时暂存，登录后打开
        if (!LoginState.isLoggedIn()) {
            pendingAgentInfo = info;
        }
    }

    public static void setPendingTabCode(int tabCode) {
        // 未登录时暂存，登录后切换
        if (!LoginState.isLoggedIn()) {
            pendingTabCode = tabCode;
        }
    }

    /**
     * 启动首页（新任务栈，清除首页之上的页面）
     */
    public static void launchHome(Context context, Uri uri) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (uri != null) {
            intent.setData(uri);
        }
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * 启动首页（新任务栈，清除历史）
     *
     * @param context            上下文
     * @param uri                首页跳转路由（为 null 时仅打开首页）
     * @param skipAppLinkCheck   是否跳过 AppLink 校验
     */
    public static void launchHomeWithSkipCheck(
            Context context, Uri uri, boolean skipAppLinkCheck) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (uri != null) {
            intent.setData(uri);
        }
        intent.setPackage(context.getPackageName());
        intent.putExtra("skipAppLinkCheck", skipAppLinkCheck);
        context.startActivity(intent);
    }

    private void onChatTabClick(HomePageTabConfig.TabConfig tabConfig, View view) {
        if (!ClickUtils.isFastDoubleClick(view)) {
            switchToChat(tabConfig.getTabName());
        }
    }

    private void onDiscoverTabClick(HomePageTabConfig.TabConfig tabConfig, View view) {
        switchToDiscover(tabConfig.getTabName());
    }

    private void onMineTabClick(HomePageTabConfig.TabConfig tabConfig, View view) {
        if (!ClickUtils.isFastDoubleClick(view)) {
            switchToMine(tabConfig.getTabName());
        }
    }

    public final void switchToDiscover(String tabName) {
        handleLogTap();
        if ("surprise_fragment".equals(currentTab)) {
            PublishCenter.getInstance()
                    .publish("WOWRefreshDiscoverPage", new JSONObject());
        }
        switchToTab("surprise_fragment");
        setPendingTabCode(2);
        LogUtil.reportLoganWithTag(TAG, "handle tab onClick: surprise_fragment");
        reportTabClick(tabName);
    }

    /**
     * 连续快速点击 7 次后上报日志
     */
    public final void handleLogTap() {
        if (lastTapTime == 0 || System.currentTimeMillis() - lastTapTime < TAP_TIME_INTERVAL_MS) {
            tapCount++;
            if (tapCount == TAP_TIME_THRESHOLD) {
                tapCount = 0;
                LogUtil.uploadLogan();
                com.rentenia.android.toast.KLToast.showToast(this, "日志上报成功", 0);
            }
        } else {
            tapCount = 0;
        }
        lastTapTime = System.currentTimeMillis();
    }

    public final void switchToChat(String tabName) {
        // 切换 Tab 前强制登录拦截
        if (interceptForLogin("c_smartassistant_bbn641fx")) {
            return;
        }

        switchToTab("chat_fragment");
        setPendingTabCode(1);
        LogUtil.reportLoganWithTag(TAG, "handle tab onClick: chat_fragment");
        reportTabClick(tabName);
    }

    public final void switchToMine(String tabName) {
        // 切换 Tab 前强制登录拦截
        if (interceptForLogin("c_smartassistant_6nnoxlht")) {
            return;
        }

        switchToTab("mine_fragment");
        setPendingTabCode(3);
        LogUtil.reportLoganWithTag(TAG, "handle tab onClick: mine_fragment");
        reportTabClick(tabName);
    }

    public final void prefetchPage(String tabName) {
        if ("surprise_fragment".equals(tabName)) {
            // 发现页
            PrefetchManager.prefetch(this, MrnRouterUtil.getDiscoverPageUri());
        } else if ("mine_fragment".equals(currentTab)) {
            // 用户中心页
            PrefetchManager.prefetch(this, MrnRouterUtil.getUserCenterPageUri());
        }
    }

    public final void removePreDrawListener() {
        try {
            findViewById(android.R.id.content)
                    .getViewTreeObserver()
                    .removeOnPreDrawListener(preDrawListener);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "removePreDrawListener异常, e = " + e.getMessage());
        }
    }

    public final void unsubscribeTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    public final void reportLoginClick() {
        String pageCid = getPageCid();
        Map<String, Object> labParams = new HashMap<>(2);
        labParams.put("bid", "b_smartassistant_apd4967h_mc");

        Map<String, Object> tagsMap = new HashMap<>(1);
        tagsMap.put(pageCid, labParams);
        StatisticsUtils.updateTag(tagsMap);

        StatisticsUtils.clickEvent(this, "b_smartassistant_apd4967h_mc", pageCid);
    }

    public final void reportPageView() {
        if (!pageViewed) {
            pageViewed = true;
            StatisticsUtils.viewEvent(this, "b_smartassistant_apd4967h_mv", getPageCid());
        }
    }

    /**
     * 上报 Tab 点击事件（MC 事件）
     */
    public final void reportTabClick(String tabName) {
        Map<String, Object> valLabMap = new HashMap<>(2);
        valLabMap.put("abtest_strategy", tabConfig.getAbTestStrategy());
        valLabMap.put("tab_name", tabName);

        Map<String, Object> labMap = new HashMap<>(3);
        labMap.put("abtest_strategy", tabConfig.getAbTestStrategy());
        labMap.put("tab_name", tabName);
        labMap.put("bid", "b_smartassistant_6c7tav5t_mc");
        Map<String, Object> tagsMap = new HashMap<>(1);
        tagsMap.put("c_smartassistant_0j38vt59", labMap);
        StatisticsUtils.updateTag(tagsMap);

        StatisticsUtils.clickEvent(
                this,
                "b_smartassistant_6c7tav5t_mc",
                "c_smartassistant_0j38vt59",
                StatisticsUtils.createValLab(valLabMap));
    }

    /**
     * 上报 Tab 曝光事件（MV 事件）
     */
    public final void reportTabView(String tabName) {
        Map<String, Object> valLabMap = new HashMap<>(2);
        valLabMap.put("abtest_strategy", tabConfig.getAbTestStrategy());
        valLabMap.put("tab_name", tabName);

        StatisticsUtils.viewEvent(
                this,
                "b_smartassistant_6c7tav5t_mv",
                "c_smartassistant_0j38vt59",
                StatisticsUtils.createValLab(valLabMap));
    }

    /**
     * 选择初始 Tab
     */
    public final void selectInitialTab() {
        HomeTabView tabView = null;

        if (!tabViews.isEmpty()) {
            // 查找默认选中的 Tab
            for (HomeTabView tab : tabViews) {
                if (tab.isDefaultSelected()) {
                    tabView = tab;
                    break;
                }
            }

            // 如果没有默认 Tab，选择第一个
            if (tabView == null) {
                tabView = tabViews.get(0);
            }
        }

        if (pendingTabCode != 0 && !tabViews.isEmpty()) {
            // 优先切换到待处理的 Tab
            for (HomeTabView tab : tabViews) {
                if (pendingTabCode == tab.getTabCode()) {
                    showTab(tab.getFragmentTag(), pendingParams);
                    pendingParams = null;
                    prefetchPage(tab.getFragmentTag());
                    pendingTabCode = 2;
                    return;
                }
            }
        }

        if (tabView != null && tabView.isFragmentPage()) {
            switchToTab(tabView.getFragmentTag());
            prefetchPage(tabView.getFragmentTag());
            pendingTabCode = 2;
        }
    }

    // ================== 路由处理 ==================

    @Override
    public void dispatchByPath(Uri uri, boolean checkAppLink) {
        String path = uri.getPath();
        if ("/main".equalsIgnoreCase(path)) {
            this.handleRouterUri(uri, checkAppLink);
        } else {
            super.dispatchByPath(uri, checkAppLink);
        }
    }

    public final void showTab(String tabName, @Nullable JSONObject data) {
        updateTabSelection(tabName);
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (!tabName.equals(currentTab)) {
            hideAllFragments(ft);
        }
        currentTab = tabName;

        switch (tabName) {
            case "mine_fragment":
                Fragment fragment = fragmentManager.findFragmentByTag("mine_fragment");
                if (fragment == null) {
                    WowMrnFragment mrnFragment = UserCenterFragment.newInstance();
                    if (data != null && data.length() > 0) {
                        mrnFragment.setInitParams(data);
                    }
                    fragments.put("mine_fragment", mrnFragment);
                    ft.add(R.id.fragment_container, mrnFragment, "mine_fragment");
                    Weaver.getInstance().trackFragment(this, mrnFragment);
                } else {
                    ft.show(fragment);
                    if (data != null && data.length() > 0) {
                        PublishCenter.getInstance().publish("onNewUserCenterData", data);
                    }
                }

                // 用户中心设置通知引导的 CID 和提示文案
                notificationGuideView.setPageCid("c_smartassistant_bbn641fx");
                notificationGuideView.updateHintText("开启通知，及时接收审核结果等消息～");
                notificationGuideView.updateVisibility(this);  // 使用新CID检查
                break;
            case "chat_fragment":
                Fragment chatFragment = fragmentManager.findFragmentByTag("chat_fragment");
                if (chatFragment == null) {
                    ChatFragment newFragment = new ChatFragment();
                    fragments.put("chat_fragment", newFragment);
                    ft.add(R.id.fragment_container, newFragment, "chat_fragment");
                    Weaver.getInstance().trackFragment(this, newFragment);
                } else {
                    ft.show(chatFragment);
                }

                // 聊天 tab 使用共享引导视图，靠文案作区分
                notificationGuideView.updateVisibility(this);
                notificationGuideView.updateHintText("开启通知，不错过仔仔的互动消息～");
                break;
            default:
                // 发现页
                Fragment mrnFragment = fragmentManager.findFragmentByTag("surprise_fragment");
                if (mrnFragment == null) {
                    WowMrnFragment newFragment = DiscoverFragment.newInstance();

                    if (data != null && data.length() > 0) {
                        newFragment.setInitParams(data);
                    }
                    fragments.put("surprise_fragment", newFragment);
                    ft.add(R.id.fragment_container, newFragment, "surprise_fragment");
                } else {
                    ft.show(mrnFragment);
                    // 如果带有外部数据，发布事件给发现页
                    if (data != null && data.length() > 0) {
                        PublishCenter.getInstance().publish("onNewDiscoverData", data);
                    }
                }

                // 发现 tab 隐藏通知引导
                notificationGuideView.dismiss();
                break;
        }

        try {
            ft.commit();
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "fragmentTransaction.commit 失败, error = " + e.getMessage());
        }
    }

    public final void scheduleMrnTimeout() {
        unsubscribeTimer();
        timerSubscription =
                Observable.timer(3, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onMrnLoadTimeout);
    }

    /**
     * 处理首页落地 Uri
     * tab 为空或无法识别时不做任何 Tab 切换。
     */
    public void handleRouterUri(Uri uri, boolean fromNewIntent) {
        if (uri == null) {
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "tryToHandleRouterUri, uri = " + uri);
        String tabType = uri.getQueryParameter("tab");
        String agentId = uri.getQueryParameter("agentId");
        boolean needRefresh = uri.getBooleanQueryParameter("refreshbanstatus", false);
        if (needRefresh) {
            UserViolationManager.getInstance().refreshUserState();
        }

        // Uri 的查询参数，传给 Fragment
        JSONObject data = StringUtil.getQueryParams(uri);

        if (fromNewIntent) {
            // 热启动
            LogUtil.reportLoganWithTag(TAG, "onNewIntent, 携带外部数据, tab = " + tabType + ", agentId = " + agentId);
            if (tabType == null) {
                tabType = "";
            }
            switch (tabType) {
                case "chatList":
                    if (chatTab != null) {
                        switchToTab("chat_fragment");
                    }
                    break;
                case "userCenter":
                    if (mineTab != null) {
                        showTab("mine_fragment", data);
                    }
                    break;
                case "discover":
                    if (discoverTab != null) {
                        showTab("surprise_fragment", data);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // 冷启动
            LogUtil.reportLoganWithTag(TAG, "onCreate, 携带外部数据, tab = " + tabType + ", agentId = " + agentId);
            if (tabType == null) {
                tabType = "";
            }
            switch (tabType) {
                case "chatList":
                    pendingTabCode = 1;
                    break;
                case "userCenter":
                    pendingTabCode = 3;
                    pendingParams = data;
                    break;
                case "discover":
                    pendingTabCode = 2;
                    pendingParams = data;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新底栏未读标记
     */
    public final void updateUnreadBadge() {
        if (chatTab != null) {
            if (LoginState.isLoggedIn()) {
                int unreadMsgCountNum = IMUIManager.getUnReadMsgCountNum();
                chatTab.setTabTagText(IMUIManager.getUnReadMsgCount(unreadMsgCountNum));
                BadgeNumberManager.from(this).setBadgeNumber(unreadMsgCountNum);
            } else {
                chatTab.setTabTagText(null);
            }
        }
    }

    @Override
    public String getPageCid() {
        if ("surprise_fragment".equals(currentTab)) {
            return "c_smartassistant_8025yxfq";
        }
        if ("mine_fragment".equals(currentTab)) {
            return "c_smartassistant_6nnoxlht";
        }
        return "c_smartassistant_bbn641fx";
    }

    public final void initView() {
        loginBar = findViewById(R.id.cl_login_bar);
        loginBar.setOnClickListener(
                v -> {
                    reportLoginClick();
                    LoginState.startLogin(this, getPageCid());
                });
        loginBar.setVisibility(LoginState.isLoggedIn() ? View.GONE : View.VISIBLE);
        initTabs();

        notificationGuideView = findViewById(R.id.view_notification_guide);

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        int margin = ViewUtils.dp2px(this, 12);
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        if (UserCenter.getInstance().isLogin()) {
            layoutParams.bottomMargin = ViewUtils.dp2px(this, 60);
        } else {
            layoutParams.bottomMargin = ViewUtils.dp2px(this, 110);
        }
        notificationGuideView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            Fragment fragment = entry.getValue();
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
                handled = true;
            }
        }
        if (!handled) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再点一次后退键退出程序", Toast.LENGTH_SHORT).show();
            } else {
                pendingAgentInfo = null;
                super.onBackPressed();
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        }
    }

    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        com.meituan.android.aurora.b_2.e().p(2);
        // 初始化 honor 推送
        com.dianping.honorpush.HonorPushHelper.startService(this);
        // 初始化 huawei 推送
        com.dianping.huaweipush.HuaweiPushHelper.startService(this);

        super.onCreate(savedInstanceState);
        if (LoginState.shouldInterceptRootDevice()) {
            WaitActivity.start(this);
            finish();
            return;
        }

        // 青少年模式跳转
        if (TeenagerModeHelper.isOpenedTeenagerMode(this)) {
            TeenagerModeHelper.jumpTeenagerModeAgentPage(this);
        } else if (AppLinkManager.getInstance().shouldStopActivityOnCreate(this)) {
            // 中止此HomeActivity（单例保证）
            LogUtil.reportLoganWithTag(TAG, hashCode() + " onCreate 中止, 已有HomeActivity实例");
            finish();
            return;
        }

        setContentView(R.layout.activity_home);
        initView();

        findViewById(android.R.id.content)
                .getViewTreeObserver()
                .addOnPreDrawListener(preDrawListener);
        scheduleMrnTimeout();

        fragmentManager = getSupportFragmentManager();
        selectInitialTab();

        ColdLaunchMonitor.getInstance().addMonitorStep("home_activity_on_create");

        // 注册状态管理器
        homeStateManager.attach(this);
        LoginState.openPendingUrl();

        AppLinkManager.getInstance().handleAppLink(getIntent());

        // 触发通知状态上报
        PushManager.getInstance().reportNotificationStatusIfNeed();

        AgentInfo agentInfo = pendingAgentInfo;
        if (agentInfo != null) {
            ChatPageActivity.open(this, agentInfo, "login");
            pendingAgentInfo = null;
        }

        IMClient.getInstance().registerSessionChangeListener((short) -1, this);
        UIHandlerUtils.getMainHandler().postDelayed(this::checkForceLogin, 2000L);
    }

    @Override
    public void onDestroy() {
        // 注销状态管理器
        homeStateManager.detach();

        AppLinkManager.getInstance().releaseHomeActivity(this);

        if (this == AppLifecycle.getInstance().getTopActivity()) {
            OperationDialogManager.getInstance().dismissDialog();
        }
        IMClient.getInstance().unregisterSessionChangeListener((short) -1, this);
        removePreDrawListener();
        unsubscribeTimer();
        super.onDestroy();
        com.meituan.passport.statistics.LoginReport.resetPreLoginReport();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 用于接收外部Intent数据
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLinkManager.getInstance().handleAppLink(intent);
        if (intent != null) {
            // tab 切换
            int tabCode = intent.getIntExtra("tabCode", -1);
            if (tabCode != -1) {
                performTabClick(tabCode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 通知状态管理器进入后台
        homeStateManager.onPause(this);
        TtsPlayManager.getInstance().stopPlay("HomeActivity onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        // 通知状态管理器进入前台
        homeStateManager.onResume(this);

        if ("mine_fragment".equals(currentTab)) {
            homeStateManager.onMineTabResume();
        }

        if (LoginState.isLoggedIn()) {
            loginBar.setVisibility(View.GONE);
        } else {
            loginBar.setVisibility(View.VISIBLE);
            // 只统计一次，避免onResume多次调用导致重复统计
            reportPageView();
        }
        if ("chat_fragment".equals(currentTab) || "mine_fragment".equals(currentTab)) {
            if (notificationGuideView != null) {
                notificationGuideView.updateVisibility(this);
            }
        }

        // 青少年模式弹窗
        TeenagerModeHelper.showTeenagerModeDialog(this);

        // 底栏未读标记
        updateUnreadBadge();
        if (!NetUtils.isNetworkConnected(this)) {
            m.a();
        }

        HomeManager.getInstance().updateAbTestStrategy(tabConfig.getAbTestStrategy());

        // 延迟刷新
        UIHandlerUtils.getMainHandler().postDelayed(HomeActivity::refreshHomeData, 1000L);

        ColdLaunchMonitor.getInstance().addMonitorStep("home_activity_on_resume");
    }

    /**
     * 状态保存（禁止）
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ColdLaunchMonitor.getInstance().addMonitorStep("home_activity_on_window_focus");
            ColdLaunchMonitor.getInstance().report();
        }
    }

    @Override
    public void onSessionChanged(List<com.sankuai.xm.im.session.entry.SessionEntry> list) {
        UIHandlerUtils.runOnUiThread(() -> updateSessionList(list));
    }

    @Override
    public void onSessionDeleted(List<com.sankuai.xm.im.session.entry.SessionEntry> list) {
    }

    /**
     * 切换 Tab 前的登录拦截，未登录时强制拉起登录页。
     *
     * @param cid 打开登录页时使用的 pageCid
     * @return true 若已拦截并拉起登录（调用方应直接 return）；false 表示可继续切换 Tab
     */
    public final boolean interceptForLogin(String cid) {
        boolean shouldLogin = !LoginState.isLoggedIn() && LoginState.isForceLoginEnabled();
        if (shouldLogin) {
            LoginState.startLogin(this, cid);
        }
        return shouldLogin;
    }

    /**
     * 清除历史启动首页，并跳过 AppLink 校验。
     */
    public static void relaunchHome(Context context) {
        launchHomeWithSkipCheck(context, null, true);
    }

    public static void launch(Context context) {
        launchHome(context, null);
    }

    public static void launch(Context context, Uri uri, boolean skipAppLinkCheck) {
        launchHomeWithSkipCheck(context, uri, skipAppLinkCheck);
    }

    public static void start(Context context) {
        launchHome(context, null);
    }

    public static void relaunch(Context context) {
        relaunchHome(context);
    }

    /**
     * 设置登录后待打开的 Agent（null 清除）
     */
    public static void setPendingAction(AgentInfo info) {
        pendingAgentInfo = info;
    }

    // ================== 事件分发 ==================

    public ChatFragment getChatFragment() {
        Fragment fragment = fragments.get("chat_fragment");
        return fragment instanceof ChatFragment ? (ChatFragment) fragment : null;
    }

    /**
     * 模拟 Tab 点击。
     */
    public void performTabClick(int tabCode) {
        switch (tabCode) {
            case 1:
                if (chatTab != null) {
                    chatTab.performClick();
                }
                break;
            case 3:
                if (mineTab != null) {
                    mineTab.performClick();
                }
                break;
            default:
                if (discoverTab != null) {
                    discoverTab.performClick();
                }
                break;
        }
    }

    // ================== 辅助方法 ==================

    public void markMrnLoaded() {
        mrnLoaded = true;
    }

    public final void updateTabSelection(String tabName) {
        if (chatTab != null) {
            chatTab.setTabSelected("chat_fragment".equals(tabName));
        }
        if (discoverTab != null) {
            discoverTab.setTabSelected("surprise_fragment".equals(tabName));
        }
        if (mineTab != null) {
            mineTab.setTabSelected("mine_fragment".equals(tabName));
        }

        if (!tabViews.isEmpty()) {
            for (HomeTabView tabView : tabViews) {
                if (tabView.isFragmentPage()) {
                    tabView.setTabSelected(tabView.getFragmentTag().equals(tabName));
                }
            }
        }
    }

    public final void hideAllFragments(FragmentTransaction transaction) {
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            Fragment fragment = entry.getValue();
            transaction.hide(fragment);
        }
    }

    // ================== Tab 初始化 ==================

    /**
     * 初始化5个 Tab（根据配置决定类型、文案、Fragment 映射）
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initTabs() {
        tabConfig = HomePageTabConfig.getHomeTabConfig();
        List<HomePageTabConfig.TabConfig> tabConfigs = tabConfig.getTabConfigs();

        // 初始化5个 Tab 并按顺序排列
        HomeTabView cl_tab_one = findViewById(R.id.cl_tab_one);
        HomeTabView cl_tab_two = findViewById(R.id.cl_tab_two);
        HomeTabView cl_tab_three = findViewById(R.id.cl_tab_three);
        HomeTabView cl_tab_four = findViewById(R.id.cl_tab_four);
        HomeTabView cl_tab_five = findViewById(R.id.cl_tab_five);

        LinkedList<HomeTabView> tabViewList = new LinkedList<>();
        tabViewList.add(cl_tab_one);
        tabViewList.add(cl_tab_two);
        tabViewList.add(cl_tab_three);
        tabViewList.add(cl_tab_four);
        tabViewList.add(cl_tab_five);

        StringBuilder logBuilder = new StringBuilder("tabViewList = ");
        // 根据配置创建 Tab
        for (int i = 0; i < tabConfigs.size(); i++) {
            HomePageTabConfig.TabConfig config = tabConfigs.get(i);
            if (config == null || TextUtils.isEmpty(config.getTabName()) || tabViewList.isEmpty()) {
                break;
            }
            HomeTabView tabView = tabViewList.removeFirst();
            tabView.setVisibility(View.VISIBLE);
            tabView.setHomePageTabConfig(config);

            // 收集首页 Tab 曝光
            switch (config.getTabPage()) {
                case "session_list":
                    chatTab = tabView;
                    chatTab.setOnTouchListener(
                            new DoubleTapListener(this) {
                                @Override
                                public void onDoubleClick(MotionEvent event) {
                                    super.onDoubleClick(event);

                                    Fragment fragment =
                                            fragmentManager.findFragmentByTag("chat_fragment");
                                    if ("chat_fragment".equals(currentTab)
                                            && fragment instanceof ChatFragment) {
                                        ((ChatFragment) fragment).onTabDoubleClick();
                                    }
                                }
                            });
                    chatTab.setOnClickListener(v -> onChatTabClick(config, v));
                    tabViews.add(chatTab);
                    logBuilder.append(config.getTabName()).append(", ");
                    reportTabView(config.getTabName());
                    break;
                case "discover":
                    discoverTab = tabView;
                    discoverTab.setOnClickListener(
                            v -> onDiscoverTabClick(config, v));
                    tabViews.add(discoverTab);
                    logBuilder.append(config.getTabName()).append(", ");
                    reportTabView(config.getTabName());
                    break;
                case "user_center":
                    mineTab = tabView;
                    mineTab.setOnClickListener(v -> onMineTabClick(config, v));
                    tabViews.add(mineTab);
                    logBuilder.append(config.getTabName()).append(", ");
                    reportTabView(config.getTabName());
                    break;
                default:
                    break;
            }
        }

        LogUtil.reportLoganWithTag(TAG, "初始化Tabs, tabViewList = " + logBuilder);
    }

    // ================== Tab 切换 ==================

    public final void switchToTab(String tabName) {
        showTab(tabName, null);
    }

    @Override
    public boolean disableAutoPV() {
        return true;
    }

    @Override
    public String getName() {
        return currentTab;
    }

    @Override
    public void openHomeActivity(Uri data, boolean clearIntentData) {
        this.dispatchByPath(data, clearIntentData);
    }

    @Override
    public int getNavigationBarColor() {
        return ContextCompat.getColor(this, R.color.home_bottom_bar);
    }
}
