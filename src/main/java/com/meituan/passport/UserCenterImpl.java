/*
 * Holds the current passport user in memory and keeps its token fresh. getInstance creates one
 * shared object and fills the static appContext and userCenter that the other methods depend on.
 * init loads the user, then checks on a new thread whether the last token update is 30 or more
 * days old. If it is, refreshToken runs on the main thread, reads the fingerprint on a worker
 * thread, then enqueues the request from the main thread. A returned token goes through
 * updateToken, which saves it, publishes an update event and refreshes cookies. The intent
 * handlers apply login results from the web container or report logouts.
 */
package com.meituan.passport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.manager.PreFetchPhoneNumberManager;
import com.meituan.passport.network.ApiProvider;
import com.meituan.passport.network.service.ExChangeLoginReporter;
import com.meituan.passport.network.service.NetworkServiceManager;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.pojo.H5Result;
import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.RefreshTokenRequest;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.meituan.passport.utils.PikeManager;
import com.meituan.passport.utils.WowDebugLog;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

/**
 * 用户中心的实现类
 */
public final class UserCenterImpl {

    /**
     * Volatile so that writes from init or onKnbLoginSuccess are visible to the refresh callbacks
     * that run on the main thread.
     */
    public volatile User user;

    /**
     * Cleared by the first runFirstCallback, so the phone-number prefetch runs at most once per
     * instance.
     */
    public boolean firstCallback = true;
    @SuppressLint("StaticFieldLeak")
    public static UserCenterImpl instance;
    /**
     * Set by initDependencies; init, onKnbLoginSuccess and updateToken dereference it, so obtain
     * this object through getInstance.
     */
    public static UserCenter userCenter;

    /**
     * Filled from ContextSingleton by initDependencies; initMonitors, checkTokenExpiry and
     * persistToken read it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Created on the first refreshToken; if creation throws, it stays null and the next refresh
     * tries again.
     */
    public AccountApi accountApi;

    /**
     * 懒加载
     *
     * @return 用户中心实现类的对象
     */
    public static synchronized UserCenterImpl getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance;
        // initDependencies runs on every call and fills only statics that are still null.
        if (instance == null) {
            instance = new UserCenterImpl();
        }
        initDependencies();
        return instance;
    }

    /**
     * 初始化依赖
     */
    public static void initDependencies() {
        // Each static is set only while null, so the first resolved values are kept.
        if (null == appContext) {
            appContext = ContextSingleton.getInstance();
        }
        if (null == userCenter) {
            userCenter = UserCenter.getInstance(appContext);
        }
    }

    /**
     * 执行首次的回调
     */
    private void runFirstCallback() {
        // Pike setup runs on every call in the main process, while the prefetch runs only on the
        // first call.
        if (ProcessUtils.isMainProcess(ContextSingleton.getInstance())) {
            PikeManager.getInstance().init();
        }
        if (firstCallback) {
            PreFetchPhoneNumberManager.getInstance().preFetch("isFirstCallback", null);
            firstCallback = false;
        }
    }

    /**
     * 刷新 Token
     *
     * @param refreshTokenRequest 刷新 Token 请求参数
     * @param egtToken            指纹值
     */
    private void doRefreshToken(RefreshTokenRequest refreshTokenRequest, String egtToken) {

        // Needs accountApi from refreshToken and a non-null user, because user.token is read here
        // without a check.
        Call<Result> call = accountApi.refeshToken(refreshTokenRequest.getFieldMap(), user.token, egtToken);
        // Logs only whether the token is empty, never its value.
        WowDebugLog.logDebugTriple("UserCenterImpl.refreshToken", "current token is : " + (TextUtils.isEmpty(user.token) ? "empty" : "***"), "start to refresh");
        call.enqueue(new Callback<Result>() {
            @Override
            public void onFailure(Call<Result> call, Throwable throwable) {
                // Uses the wrapped cause when there is one; a failure only logs and leaves the
                // stored token unchanged.
                Throwable localizedThrowable = throwable != null && throwable.getCause() != null ? throwable.getCause() : throwable;
                WowDebugLog.logDebugTriple("UserCenterImpl.refreshToken", "refreshToken failed, exception message = ", localizedThrowable != null ? localizedThrowable.getMessage() : "throwable is null");
            }

            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                WowDebugLog.logDebugTriple("UserCenterImpl.refreshToken", "refreshToken succeed", null);
                // A null response, a non-2xx status or an empty body ends here without touching
                // the token.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    return;
                }

                Result r = response.body();

                // A non-empty token replaces the current one; otherwise the current token is
                // written to persistence only if nothing is stored yet.
                if (!TextUtils.isEmpty(r.getToken())) {
                    updateToken(r.getToken());
                } else {
                    persistToken();
                }
            }
        });
    }

    /**
     * 调度刷新 Token
     *
     * @param refreshTokenRequest 刷新 Token 请求参数
     */
    private void scheduleRefreshToken(RefreshTokenRequest refreshTokenRequest) {
        WowDebugLog.logDebugTriple("UserCenterImpl.refreshToken", "Jarvis.newThread created ", null);
        // Runs on the worker thread started by refreshToken; an empty fingerprint stops the
        // refresh, and only a present one leads to the main-thread request.
        String egtToken = ApiProvider.getToken();
        if (TextUtils.isEmpty(egtToken)) {
            WowDebugLog.logDebugTriple("UserCenterImpl.refreshToken", "fingerPrint is null", null);
            return;
        }
        UIHandlerUtils.getMainHandler().post(() -> doRefreshToken(refreshTokenRequest, egtToken));
    }

    /**
     * 初始化监控埋点
     */
    public static void initMonitors() {
        // Relies on appContext having been set by initDependencies before this executor task runs.
        ExceptionMonitor.init(appContext);
        NetworkServiceManager.getInstance().init(appContext);
    }

    /**
     * 检查未更新的 Token 是否过期
     */
    public final void checkTokenExpiry() {
        // 检查 token 是否过期
        // 获得上一次更新的时间以毫秒为单位
        long timeSinceTokenUpdate = System.currentTimeMillis() - SSOSharePrefrenceHelper.getLastUpdateTime(appContext);
        // 一天的毫秒数
        long oneDayMillis = 24L * 60L * 60L * 1000L;
        // 30 天的毫秒数
        long thirtyDaysMillis = 30L * oneDayMillis;
        // Thirty days is 2,592,000,000 ms, more than Integer.MAX_VALUE, which is why the long
        // literals are needed; a last update 31 days ago gives 2,678,400,000 and triggers a
        // refresh, and a stored time of 0 makes the difference the whole epoch time, which also
        // triggers one.
        if (timeSinceTokenUpdate >= thirtyDaysMillis) {
            WowDebugLog.logDebugTriple("UserCenterImpl.userInit", "token hasn't been updated for more than 30 days", "needs updating");
            // Moves the refresh off this worker thread and onto the main thread.
            UIHandlerUtils.getMainHandler().post(this::refreshToken);
        } else {
            WowDebugLog.logDebugTriple("UserCenterImpl.userInit", "token's updated for less than 30 days", "needs no updating");
        }
    }

    /**
     * 在 KNB 登录成功时调用
     *
     * @param intent 中携带的数据
     */
    public void onKnbLoginSuccess(Intent intent) {
        // 获得用户数据
        String mUserInfo = StorageUtil.getSharedValue(appContext, "Channel.Account.SetUserInfo");
        // The user JSON comes from shared web storage, not from the intent.
        WowDebugLog.logDebugTriple("UserCenterImpl.doKNBLoginSuccess", "the user information is: ", mUserInfo);
        // An empty value returns early and leaves the current user untouched.
        if (TextUtils.isEmpty(mUserInfo)) {
            return;
        }
        // 将用户数据反序列化为用户信息的模型
        try {
            Gson gson = new Gson();
            // A parse failure sets user to null, discarding any user held before.
            user = gson.fromJson(mUserInfo, User.class);
        } catch (Exception e) {
            user = null;
        }
        if (user != null) {
            WowDebugLog.logDebugTriple("UserCenterImpl.doKNBLoginSuccess", "the user is: ", String.valueOf(user.id));
            H5Result h5Result = null;
            try {
                Gson gson = new Gson();
                // Missing extras or a missing data key throws inside the try, leaving h5Result
                // null, so the user is then only updated, not logged in.
                h5Result = gson.fromJson(intent.getExtras().get("data").toString(), H5Result.class);
            } catch (Exception ignored) {
            }
            // Only an explicit isLogin true calls loginSuccess with code 200; everything else goes
            // to updateUserInfo.
            if (h5Result != null && h5Result.isLogin) {
                WowDebugLog.logDebugTriple("UserCenterImpl.doKNBLoginSuccess", "is login", "");
                userCenter.loginSuccess(user, 200);
            } else {
                WowDebugLog.logDebugTriple("UserCenterImpl.doKNBLoginSuccess", "is not login", "");
                userCenter.updateUserInfo(user);
            }
        } else {
            WowDebugLog.logDebugTriple("UserCenterImpl.doKNBLoginSuccess", "the user is: ", null);
        }
    }

    /**
     * 在用户退出时调用
     *
     * @param intent 中携带的数据
     */
    public void onLogout(Intent intent) {
        // 获得退出的类型
        int logoutType = intent.getIntExtra("extra_type", UserCenter.LOGOUT_TYPE_POSITIVE);
        // 除类型 30000 外，其余退出均需上报数据
        if (logoutType != 30000) {
            // 获得 Token 和退出的数据
            String token = intent.getStringExtra("extra_token");
            // Without an extra_type the type defaults to LOGOUT_TYPE_POSITIVE; the token and
            // logoutInfo may be null and are passed to the reporter as they are.
            LogoutInfo logoutInfo = intent.getParcelableExtra("extra_logout_info");
            WowDebugLog.logDebugTriple("UserCenterImpl.doLogout", "needs reporting", logoutInfo != null ? logoutInfo.toString() : "null");
            ExChangeLoginReporter.report(token, logoutType, logoutInfo);
        }

        // 执行退出登录的预获取
        if (ProcessUtils.isMainProcess(appContext)) {
            // The prefetch happens for every logout type, but only in the main process.
            PreFetchPhoneNumberManager.getInstance().preFetch("logout", null);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // 初始化监控埋点
        Jarvis.obtainExecutor().execute(UserCenterImpl::initMonitors);

        // 初始化用户
        user = userCenter.getUser();
        // Monitor setup has already been queued, so it runs even when there is no stored user;
        // with no user, no expiry check is made.
        if (user == null) {
            WowDebugLog.logDebugTriple("UserCenterImpl.userInit", "user init: user is null", "return");
            return;
        }

        // 检查 token 是否过期
        Jarvis.newThread("checkRefreshToken", this::checkTokenExpiry).start();
    }

    /**
     * 持久化 Token
     */
    public final void persistToken() {
        // Writes only when no update time is recorded and nothing is in persistence, so an
        // existing stored token is never overwritten; user must be non-null here.
        if (SSOSharePrefrenceHelper.getLastUpdateTime(appContext) == 0L && !SSOSharePrefrenceHelper.existInPersistence(appContext)) {
            SSOSharePrefrenceHelper.writeToPersistence(appContext, user.token, user.id);
        }
    }

    /**
     * 开始后台工作
     */
    public void startBackgroundTask() {
        // Work starts only when no one is logged in, and runFirstCallback runs on its own thread.
        if (!UserSessionHelper.isLoggedIn()) {
            Jarvis.newThread("passport_request", this::runFirstCallback).start();
        }
    }

    /**
     * 刷新 Token
     */
    public final void refreshToken() {
        // If creation throws, the refresh is dropped without logging.
        if (accountApi == null) {
            try {
                accountApi = AccountApiFactory.getInstance().create();
            } catch (Exception exception) {
                // 初始化 accountApi 出错
                return;
            }
        }

        try {
            // A failing plugin setup also drops this refresh.
            LoginPlugins.getInstance().prepare();
        } catch (Exception exception) {
            // 初始化 LoginPlugins 出错
            return;
        }

        WowDebugLog.logDebugTriple("UserCenterImpl.refreshToken", "", "");
        // The request object is built on the calling thread; the fingerprint read and the
        // main-thread hop happen on the new thread.
        RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest();

        Jarvis.newThread("thread-refreshToken", () -> scheduleRefreshToken(refreshTokenRequest)).start();
    }

    /**
     * 更新 Token
     */
    public final void updateToken(String newToken) {
        // With no user, nothing is stored, published or refreshed.
        if (user == null) {
            WowDebugLog.logDebugTriple("UserCenterImpl.updateToken", "user is null", "return");
            return;
        }

        user.token = newToken;
        WowDebugLog.logDebugTriple("UserCenterImpl.updateToken", "token updates successfully, the new token is : ", "***");
        // Logs only whether UserCenter holds a user, not the token.
        WowDebugLog.logDebugTriple("UserCenterImpl.updateToken", "token updates successfully, UserCenter token is : ", UserCenter.getInstance(appContext).getUser() != null ? "***" : "");
        // The token is stored before the update event is published and cookies are refreshed, so
        // listeners and cookies see the new token.
        SSOSharePrefrenceHelper.updateToken(appContext, user);
        UserCenter.LoginEvent event = new UserCenter.LoginEvent(UserCenter.LoginEventType.update, user);
        userCenter.eventPublishSubject.onNext(event);
        userCenter.updateCookies();
    }

}
