/*
 * Application class that sets up the SDK launcher, its parameters and startup tasks, and holds
 * back full startup in the main process until privacy consent is given. attachBaseContext
 * publishes the static instance, adds the privacy instrumentation and runs initSdks. It then
 * records in privacyPending whether consent is missing. The launcher stages "appAttach" and
 * "appCreate" are dispatched either during attach and onAppCreate, or later through startApp(true)
 * once consent arrives. In the main process startApp wires lifecycle monitors, login observation
 * and config registration. Login and logout events refresh userIdString and token, then log off
 * the IM client so that connectListener reconnects with the new values.
 */
package com.meituan.like.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dianping.base.push.medusa.MedusaManager;
import com.dianping.base.push.pushservice.PushChannelManager;
import com.dianping.monitor.impl.MonitorConfig;
import com.meituan.android.aurora.AuroraApplication;
import com.meituan.android.aurora.AuroraTaskManager;
import com.meituan.android.common.horn2.HornDebug;
import com.meituan.android.mmpaas.MmpaasLauncher;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.android.mmpaas.ParamGroup;
import com.meituan.android.privacy.interfaces.def.permission.DefActLcListener;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.time.SntpClock;
import com.meituan.like.android.common.api.IMConnectListener;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.horn.WowCommonHornConfigManager;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.user.UserBehaviorManager;
import com.meituan.like.android.common.user.UserViolationManager;
import com.meituan.like.android.common.utils.ColdLaunchMonitor;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.chat.ChatListViewModel;
import com.meituan.like.android.im.manager.guide.NewUserGuideManager;
import com.meituan.like.android.init.ABTestInit;
import com.meituan.like.android.init.AppLifecycleListener;
import com.meituan.like.android.init.AsrInit;
import com.meituan.like.android.init.CipsMetricsInit;
import com.meituan.like.android.init.FuseTTSInitTask;
import com.meituan.like.android.init.IMConnectInitTask;
import com.meituan.like.android.init.IMInitTask;
import com.meituan.like.android.init.ImageMonitorInitTask;
import com.meituan.like.android.init.MainInitAdapter;
import com.meituan.like.android.init.MedusaInitTask;
import com.meituan.like.android.init.MmpaasConfig;
import com.meituan.like.android.init.MrnCustomInitTask;
import com.meituan.like.android.init.MrnNetworkInitTask;
import com.meituan.like.android.init.PreDownloadInitTask;
import com.meituan.like.android.init.PreNetworkInitTask;
import com.meituan.like.android.init.PublicParameterInitTask;
import com.meituan.like.android.init.PushInitTask;
import com.meituan.like.android.init.QueryUserStatusInit;
import com.meituan.like.android.init.ReportAppActionInit;
import com.meituan.like.android.init.SinaWeiboInit;
import com.meituan.like.android.init.UnicomLoginInitTask;
import com.meituan.like.android.privacy.PrivacyInstrumentation;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.like.android.share.ScreenShotHelper;
import com.meituan.like.android.userinterest.UserInterestHelper;
import com.meituan.msi.MsiEventCenter;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.pojo.User;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.Lifecycle.LifecycleMonitor;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.xm.im.IMClient;

import rx.android.schedulers.AndroidSchedulers;

public class MainApplication extends AuroraApplication<MainApplication> {

    /**
     * Assigned at the start of attachBaseContext, before initSdks; the static getters below return
     * null if called before that.
     */
    public static MainApplication instance;

    /**
     * Read by connectListener when it reconnects IM; these fields are set only by login and logout
     * events, not during attach.
     */
    public String userIdString;
    public String token;

    /**
     * Set in attachBaseContext to the opposite of the stored consent flag, in every process; after
     * that it changes only through setPrivacyPending.
     */
    public boolean privacyPending = false;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Monitoring starts first, so the recorded attach step and all later steps fall inside the
        // measured cold launch.
        ColdLaunchMonitor.getInstance().startMonitor();
        ColdLaunchMonitor.getInstance().addMonitorStep("app_attach_base_context");
        instance = this;
        // Registered before initSdks, so it is already in place while the SDKs and startup tasks
        // are set up.
        ArbiterHook.addMTInstrumentation(new PrivacyInstrumentation());
        initSdks(base);
        boolean privacyAgreed = PrivacyPrefs.getInstance().isPrivacyAgreed();
        privacyPending = !privacyAgreed;
        // Only the main process writes this value, and only while consent is still missing.
        if (ProcessUtils.isMainProcess(base) && !privacyAgreed) {
            PrivacyPrefs.getInstance().setAppVersion2("1.17.0");
        }
        // 不是主进程 或者 隐私协议已同意 则提前触发 appAttach
        if (!privacyPending || !ProcessUtils.isMainProcess(base)) {
            // Main process without consent skips this; startApp(true) dispatches it later.
            // Example: a secondary process with no consent dispatches here, and so does the main
            // process once consent is stored.
            MmpaasLauncher.dispatchStage("appAttach");
        }
    }

    @Override
    public void onLaunchIntent(String schemeHost, Intent schemeIntent) {
        super.onLaunchIntent(schemeHost, schemeIntent);
        // A scheme intent with no data URI passes null as the URL instead of failing on
        // getData().toString().
        MmpaasLauncher.handleLaunch(schemeHost, schemeIntent.getData() == null ? null : schemeIntent.getData().toString(), false);
    }

    @Override
    public void onAppCreate() {
        if (ProcessUtils.isMainProcess(this) && !PrivacyPrefs.getInstance().isPrivacyAgreed()) {
            // 主进程启动并且隐私协议未同意时不执行startApp
            return;
        }
        // Reached in secondary processes or after consent; passing false avoids a second
        // appAttach, which attachBaseContext already dispatched on these same conditions.
        startApp(false);
    }

    /**
     * Order matters: the context singleton and launcher are initialised first, and the param
     * groups are filled before MmpaasLauncher.prepare reads its configuration.
     */
    public final void initSdks(Context context) {
        ContextSingleton.init(context);
        MmpaasLauncher.init(MainApplication.this, new MainInitAdapter());

        // talmetia 参数配置
        MmpaasParams talmetiaClient = MmpaasParams.INSTANCE;
        ParamGroup buildParams = talmetiaClient.group("build");
        buildParams.put("debug", Boolean.FALSE);
        buildParams.put("versionCode", 11700);
        buildParams.put("versionName", "1.17.0");
        buildParams.put("channel", "meituan");

        long userId = UserCenter.getInstance(context).getUserId();
        ParamGroup userParams = talmetiaClient.group("user");
        // A positive id counts as logged in and also stores the token; otherwise userId becomes
        // "-1" and no token is put, e.g. an id of 0 yields "-1".
        if (userId > 0) {
            userParams.put("userId", String.valueOf(userId));
            userParams.put("token", UserCenter.getInstance(context).getToken());
        } else {
            userParams.put("userId", String.valueOf(-1));
        }

        ParamGroup pushParams = talmetiaClient.group("push");
        // The push token is read once here; this method never updates it afterwards.
        pushParams.put("pushToken", PushChannelManager.getToken(this));

        MmpaasConfig.setupDefaultConfigs();
        MmpaasLauncher.prepare(context);

        if (EnvUtils.isOffline()) {
            HornDebug.enable(context);
        }

        // Debug mode for the task manager follows the same offline-environment check used for
        // HornDebug.
        AuroraTaskManager builder = AuroraTaskManager.create()
                .debug(EnvUtils.isOffline())
                .build();

        // The second argument is a per-task value passed to the manager: -2 for the first two sync
        // tasks, -1 for most tasks including sync PushInitTask, and 2 for the last three async
        // tasks.
        builder.addSyncTask(new PublicParameterInitTask(), -2);
        builder.addSyncTask(new CipsMetricsInit(), -2);
        builder.addAsyncTask(new UnicomLoginInitTask(), -1);
        builder.addAsyncTask(new IMInitTask(), -1);
        builder.addAsyncTask(new ABTestInit(), -1);
        builder.addAsyncTask(new IMConnectInitTask(), -1);
        builder.addAsyncTask(new AsrInit(), -1);
        builder.addAsyncTask(new FuseTTSInitTask(), -1);
        builder.addAsyncTask(new QueryUserStatusInit(), -1);
        builder.addSyncTask(new PushInitTask(), -1);
        builder.addAsyncTask(new MedusaInitTask(), -1);
        builder.addAsyncTask(new PreDownloadInitTask(), -1);
        builder.addAsyncTask(new MrnNetworkInitTask(), -1);
        builder.addAsyncTask(new MrnCustomInitTask(), -1);
        builder.addAsyncTask(new PreNetworkInitTask(), -1);
        builder.addAsyncTask(new SinaWeiboInit(), 2);
        builder.addAsyncTask(new ReportAppActionInit(), 2);
        builder.addAsyncTask(new ImageMonitorInitTask(), 2);

        // Runs after all tasks are registered; it is empty here and can be overridden by a
        // subclass.
        onPostInit();
    }


    public void onPostInit() {

    }

    @Override
    @SuppressLint("WrongConstant")
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // On API level S and above, every receiver registered through this two-argument overload
        // gets RECEIVER_NOT_EXPORTED; older levels use the plain superclass call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    /**
     * Each call adds another subscription, so events would be handled twice if it ran twice;
     * startApp calls it once, in the main process.
     */
    public final void observeLogin() {
        UserCenter.getInstance(this)
                .loginEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> {
                    handleLoginEvent(loginEvent);
                });
    }

    /**
     * Login and update events store the session and restart IM, logout clears the session and
     * returns home, and cancel only logs; every event, even one matching no branch, ends by
     * refreshing the violation state.
     */
    private void handleLoginEvent(UserCenter.LoginEvent loginEvent) {
        if (UserCenter.LoginEventType.login.equals(loginEvent.type)
                || UserCenter.LoginEventType.update.equals(loginEvent.type)) {
            /*登录成功*/
            ChatListViewModel.resetPinnedState();
            UserCenter mUserCenter = UserCenter.getInstance(this);
            User user = mUserCenter.getUser();
            long userId = mUserCenter.getUserId();
            String token = mUserCenter.getToken();
            UserSessionHelper.saveUserId(userId);
            UserSessionHelper.saveToken(token);
            UserSessionHelper.setUserState(user.userState);
            UserSessionHelper.saveUserInfo(user.username, user.avatarurl);
            LogUtil.reportLoganWithTag("MainApplication", "登录成功：" + user.mobile);
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            if (!UserInterestHelper.isInterestPageShowing()) {
                UserInterestHelper.openAfterLogin(this);
            }

            // The fields are set before the listener is registered and logoff is requested, so the
            // reconnect in onLogoff uses these new credentials.
            this.token = token;
            this.userIdString = String.valueOf(userId);
            registerImListeners();
            // registerImListeners ran just before, so connectListener is attached when the IM
            // client is logged off.
            IMClient.getInstance().logoff();

            //通知小程序用户登录状态更新
            MsiEventCenter.dispatch("com.meituan.notification.user.didlogin", "wow", null);

        } else if (UserCenter.LoginEventType.logout.equals(loginEvent.type)) {
            /*退出登录*/
            ChatListViewModel.resetPinnedState();
            LogUtil.reportLoganWithTag("MainApplication", "退出登录");
            MedusaManager.getInstance().onLogout();
            UserSessionHelper.saveUserInfo("", "");

            // The fields take whatever UserCenter reports after logout. Only the user id is pushed
            // back to talmetia, not the token.
            this.token = UserCenter.getInstance().getToken();
            // After logout these take whatever UserCenter now reports, and the user param group is
            // overwritten so launcher consumers stop seeing the old id.
            this.userIdString = String.valueOf(UserCenter.getInstance().getUserId());
            MmpaasParams.INSTANCE.group("user").put("userId", this.userIdString);
            registerImListeners();
            IMClient.getInstance().logoff();

            //退出后跳转到首页
            UIHandlerUtils.getMainHandler().postDelayed(this::openHome, 200);
            NewUserGuideManager.getInstance().clearShownHistory();
            MsiEventCenter.dispatch("com.meituan.notification.user.didlogout", "wow", null);

        } else if (UserCenter.LoginEventType.cancel.equals(loginEvent.type)) {
            /*取消登录*/
            LogUtil.reportLoganWithTag("MainApplication", "observeUserLogin 取消登录");
        }
        // Runs after every branch, including event types that match none of the checks above.
        UserViolationManager.getInstance().refreshUserState();
    }

    public void setPrivacyPending(boolean isPrivacyPending) {
        // Only this setter changes the flag after attach; it does not dispatch any stage or call
        // startApp.
        this.privacyPending = isPrivacyPending;
    }

    public boolean isPrivacyPending() {
        return privacyPending;
    }

    /**
     * Pass true when attach was deferred for consent, so appAttach is dispatched before appCreate.
     * appCreate is dispatched in every process, and the setup block runs only in the main process.
     */
    public void startApp(boolean ignorePrivacy) {
        boolean isMainProcess = ProcessUtils.isMainProcess(this);
        if (ignorePrivacy) {
            MmpaasLauncher.dispatchStage("appAttach");
        }
        MmpaasLauncher.dispatchStage("appCreate");

        if (isMainProcess) {
            // These monitor steps bracket the main-process setup, matching the attach step
            // recorded earlier.
            ColdLaunchMonitor.getInstance().addMonitorStep("app_on_create_start");
            DefActLcListener.getInstance().attachToApplication(this);
            AppLifecycle.getInstance().init(this);
            // The lifecycle monitor is registered before the foreground listener is added, so that
            // listener receives callbacks from the start.
            registerActivityLifecycleCallbacks(LifecycleMonitor.getInstance());
            LifecycleMonitor.getInstance().addForegroundListener(new AppLifecycleListener());
            if (EnvUtils.isOffline()) {
                MonitorConfig.setDebug(true);
            }
            SntpClock.syncTime(MainApplication.this);
            observeLogin();
            ScreenShotHelper.getInstance().init(MainApplication.this);
            WowAndroidHornConfigManager.getInstance().register();
            WowCommonHornConfigManager.getInstance().register();
            UserBehaviorManager.getInstance().reportColdStartEvent();
            ColdLaunchMonitor.getInstance().addMonitorStep("app_on_create_end");
        }
    }

    /**
     * Reconnects with the current userIdString and token on logoff and then unregisters itself, so
     * each registration yields one reconnect.
     */
    public final IMClient.IConnectListener connectListener = new IMConnectListener() {
        @Override
        public void onLogoff(boolean passive) {
            IMClient.getInstance().connect(MainApplication.this.userIdString, MainApplication.this.token);
            IMClient.getInstance().removeConnectListener(connectListener);
        }
    };

    public final void registerImListeners() {
        // Removing before adding keeps repeated login events from stacking the same listener.
        IMClient.getInstance().removeConnectListener(this.connectListener);
        IMClient.getInstance().addConnectListener(this.connectListener);
    }

    public static Context getAppContext() {
        // Same reference as getMainInstance, typed as Context; getContext delegates here.
        return instance;
    }

    public static MainApplication getMainInstance() {
        return instance;
    }

    public static MainApplication getInstance() {
        // Delegates to getMainInstance; both return the instance field.
        return getMainInstance();
    }

    public static Context getContext() {
        return getAppContext();
    }

    private void openHome() {
        HomeActivity.launch(this);
    }

    @Override
    public Context getApplicationContext() {
        Context applicationContext = super.getApplicationContext();
        // Falls back to this Application when the superclass returns null, so callers never
        // receive null here.
        return applicationContext == null ? this : applicationContext;
    }

}
