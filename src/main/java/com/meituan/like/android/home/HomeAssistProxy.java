/*
 * Runs the home screen's side tasks for one activity. initialize stores the activity, starts a
 * user-profile query, and runs a startup batch either at once or when the main looper first goes
 * idle, chosen by a remote boolean that defaults to deferring. The batch subscribes three named
 * MSC event listeners, starts a screen recording observer, and checks for updates and operation
 * dialogs. The handlers log each event, then either show a toast and log out of IM, refetch the
 * profile, or schedule a review prompt. Callers pair registerLoginReceiver with
 * unregisterLoginReceiver, and call release to stop the observer and drop the listeners.
 */
package com.meituan.like.android.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.monitor.behavior.ScreenRecordingObserver;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.review.UserReviewManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.manager.AppUpdateManager;
import com.meituan.like.android.home.manager.operation.OperationDialogManager;
import com.meituan.like.android.init.AppLifecycleListener;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.XhsShareSdkHelper;
import com.meituan.msi.MsiEventCenter;
import com.meituan.msi.event.MsiEventListener;
import com.meituan.passport.LoginBroadcastReceiver;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.pojo.User;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.IMClient;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * HomeAssistProxy - 首页辅助代理类
 * 职责：管理首页的附加功能（登录广播、MSC事件监听、延迟初始化任务、录屏监控等）
 */
public class HomeAssistProxy {
    /**
     * Set only by initialize; observeMSCEvents returns early while it is null, and the handlers
     * and dialogs use it as their context.
     */
    public Context context;
    /**
     * Bound to the main looper and handed to the screen recording observer so its callbacks arrive
     * on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 录屏监听器
     */
    public ScreenRecordingObserver screenRecordingObserver;

    /**
     * 登录广播监听器
     */
    public final LoginBroadcastReceiver loginBroadcastReceiver = new LoginBroadcastReceiver();

    /**
     * MSC 事件监听器
     */
    public MsiEventListener logOffListener;
    public MsiEventListener refreshUserInfoListener;
    public MsiEventListener submitCreateAIListener;

    /**
     * 用户信息订阅
     */
    public Subscription userInfoSubscription;


    /**
     * 初始化辅助功能
     *
     * @param activity Activity 上下文
     */
    public void initialize(FragmentActivity activity) {
        this.context = activity;
        // The profile query starts here, before the batch below, so it runs even when the batch is
        // deferred or later skipped.
        fetchUserInfo();

        // 检查是否延迟执行初始化任务
        boolean isCloseHandler = WowAndroidHornConfigManager.getInstance()
                .getBoolean("is_close_home_idle_handler", false);

        // With the flag unset the default false applies, so the batch waits for the main queue to
        // go idle.
        if (isCloseHandler) {
            // 立即执行
            executeOnCreateTask(activity);
            LogUtil.logDebug("executeOnCreateTask isCloseHandler= true");
        } else {
            // 延迟执行
            Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                // Runs when the main message queue has no pending work, which keeps startup work
                // off the first frames.
                executeOnCreateTask(activity);
                LogUtil.reportLoganWithTag("HomeAssistProxy", "executeOnCreateTask isCloseHandler= false");
                // Returning false removes this idle handler, so the batch runs once rather than on
                // every idle pass.
                return false;
            });
        }
    }

    /**
     * 执行onCreate阶段的延迟任务
     *
     * @param activity Activity 上下文
     */
    public final void executeOnCreateTask(FragmentActivity activity) {
        // A deferred run may happen after the activity is finishing or destroyed; the whole batch
        // is then skipped, leaving the listeners and observer unset.
        if (ActivityUtils.isActivityAlive(activity)) {
            // 清除分享缓存
            ImageSaveHelper.clearShareCache();

            // 检查版本更新
            AppUpdateManager.getInstance().checkUpdate(activity);

            // 监听 MSC 事件
            observeMSCEvents();

            // 注册小红书SDK
            XhsShareSdkHelper.registerApp(activity);

            // 检查运营弹窗
            if (AppLifecycleListener.isAppForeground()) {
                // Operation dialogs are requested only while the app is in the foreground.
                OperationDialogManager.getInstance().requestOperationInfo(activity);
            }

            // 开始录屏监听
            screenRecordingObserver = new ScreenRecordingObserver(
                    mainHandler,
                    activity.getContentResolver()
            );
            // Kept in a field so release can stop this same observer.
            screenRecordingObserver.start();

            // 记录版本信息
            LogUtil.reportLoganWithTag("HomeAssistProxy",
                    "getAppVersionOrCurrent " + com.meituan.like.android.privacy.PrivacyPrefs.getInstance().getAppVersion());
        }
    }


    /**
     * MSC 事件监听
     */
    public void observeMSCEvents() {
        if (context == null) {
            LogUtil.reportLoganWithTag("HomeAssistProxy", "observeMSCEvent context == null");
            return;
        }

        // 监听退出登录事件
        logOffListener = this::handleLogOffEvent;
        // Each listener is kept in a field so release can pass the same instance back to
        // unsubscribe.
        MsiEventCenter.subscribe("WowLogOff", "wow", logOffListener);

        // 监听刷新用户信息事件
        refreshUserInfoListener = this::handleRefreshUserInfoEvent;
        MsiEventCenter.subscribe("WowRefreshUserInfo", "wow", refreshUserInfoListener);

        // 监听提交创建AI事件
        submitCreateAIListener = this::handleSubmitCreateAIEvent;
        MsiEventCenter.subscribe("WowSubmitCreateAI", "wow", submitCreateAIListener);
    }

    /**
     * 处理退出登录事件
     */
    private void handleLogOffEvent(String name, String category, JsonObject data, String loganInfo) {
        // All three handlers log the event name, category, process name and data, writing an empty
        // string when data is null.
        LogUtil.reportLoganWithTag("HomeAssistProxy", "收到MSC EVENT，{0},{1},{2},{3}",
                name, category, ProcessUtils.getCurrentProcessName(context),
                data == null ? "" : data.toString());

        if ("WowLogOff".equals(name)) {
            // The toast goes through UIHandlerUtils to run on the UI thread, while the IM logout
            // is called directly on the handler's thread.
            UIHandlerUtils.runOnUiThread(this::showLogOffToast);
            IMClient.getInstance().logout(-1);
        }
    }

    /**
     * 处理刷新用户信息事件
     */
    private void handleRefreshUserInfoEvent(String name, String category, JsonObject data, String loganInfo) {
        LogUtil.reportLoganWithTag("HomeAssistProxy", "收到MSC EVENT，{0},{1},{2},{3}",
                name, category, ProcessUtils.getCurrentProcessName(context),
                data == null ? "" : data.toString());

        if ("WowRefreshUserInfo".equals(name)) {
            // fetchUserInfo cancels any query still in flight before starting a new one.
            fetchUserInfo();
        }
    }

    /**
     * 处理提交创建AI事件
     */
    private void handleSubmitCreateAIEvent(String name, String category, JsonObject data, String loganInfo) {
        LogUtil.reportLoganWithTag("HomeAssistProxy", "收到MSC EVENT，{0},{1},{2},{3}",
                name, category, ProcessUtils.getCurrentProcessName(context),
                data == null ? "" : data.toString());

        if ("WowSubmitCreateAI".equals(name)) {
            // The review dialog is scheduled 2000 ms later and checks the login state only when it
            // fires.
            UIHandlerUtils.runOnUiThreadDelayed(this::showAppReviewDialog, 2000);
        }
    }


    /** 显示退出登录 Toast */
    private void showLogOffToast() {
        KLToast.showToast(context, "账号已注销", 0);
    }

    /** 显示应用评分对话框 */
    private void showAppReviewDialog() {
        if (UserSessionHelper.isLoggedIn()) {
            UserReviewManager.getInstance().tryToShowAppReviewDialog(context, "c_smartassistant_6nnoxlht");
        }
    }


    /**
     * 注册广播
     *
     * @param context Activity/Fragment 上下文
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void registerLoginReceiver(Context context) {
        // The same receiver instance must later reach unregisterLoginReceiver.
        context.registerReceiver(loginBroadcastReceiver, LoginBroadcastReceiver.createIntentFilter());
    }

    /**
     * 取消注册广播
     *
     * @param context Activity/Fragment 上下文
     */
    public void unregisterLoginReceiver(Context context) {
        // Also cancels a pending profile query so its callback does not run after teardown.
        context.unregisterReceiver(loginBroadcastReceiver);

        // 取消订阅
        if (userInfoSubscription != null && !userInfoSubscription.isUnsubscribed()) {
            userInfoSubscription.unsubscribe();
            userInfoSubscription = null;
        }
    }

    /** 获取用户信息 */
    public void fetchUserInfo() {
        // 先取消之前的订阅
        if (userInfoSubscription != null && !userInfoSubscription.isUnsubscribed()) {
            // Cancelling first means only the latest query's result is applied.
            userInfoSubscription.unsubscribe();
            userInfoSubscription = null;
        }

        // When logged out nothing is queried and the field stays null.
        if (UserSessionHelper.isLoggedIn()) {
            // Immediate scheduling subscribes on the calling thread; results and errors are
            // delivered on the main thread.
            userInfoSubscription = BusinessApiService.getInstance().apis
                    .queryUserInfo()
                    .subscribeOn(Schedulers.immediate())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            HomeAssistProxy::applyUserInfo,
                            HomeAssistProxy::reportUserInfoError
                    );
        }
    }

    /**
     * Static, so the callback holds no reference to the proxy; a null response or null data is
     * ignored, otherwise the id is saved, then the name and avatar.
     */
    public static void applyUserInfo(BaseResponse<User> response) {
        if (response == null || response.data == null) {
            return;
        }
        UserSessionHelper.saveUserId(response.data.id);
        UserSessionHelper.saveUserInfo(response.data.username, response.data.avatarurl);
    }

    public static void reportUserInfoError(Throwable throwable) {
        // String.valueOf yields "null" for a null throwable, so the report never fails on it.
        String error = String.valueOf(throwable);
        LogUtil.reportRaptor(HomeAssistProxy.class, "HomeAssistProxy", "查询用户信息接口异常: " + error);
    }


    // ==================== 生命周期方法 ====================

    /**
     * 释放资源
     */
    public void release() {
        // The observer is null when the startup batch never ran.
        if (screenRecordingObserver != null) {
            screenRecordingObserver.stop();
        }

        // 取消 MSC 事件订阅
        if (logOffListener != null) {
            // Each listener is nulled after unsubscribing, so a second release skips it; the login
            // receiver and profile query are left to unregisterLoginReceiver.
            MsiEventCenter.unsubscribe("WowLogOff", "wow", logOffListener);
            logOffListener = null;
        }

        if (refreshUserInfoListener != null) {
            MsiEventCenter.unsubscribe("WowRefreshUserInfo", "wow", refreshUserInfoListener);
            refreshUserInfoListener = null;
        }

        if (submitCreateAIListener != null) {
            MsiEventCenter.unsubscribe("WowSubmitCreateAI", "wow", submitCreateAIListener);
            submitCreateAIListener = null;
        }
    }
}
