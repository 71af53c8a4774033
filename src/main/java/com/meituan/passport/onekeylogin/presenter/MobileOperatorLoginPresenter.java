/*
 * Drives one-key login in two stages. triggerLogin asks OperatorLoginManager for operator tokens;
 * on success, loginWithUmcParams wraps them in UmcLoginParams and sends them through the matching
 * LoginRequestService to perform the account login. The isLogging flag blocks overlapping
 * attempts. It is cleared by a first-stage failure, by the second stage's result, by destroy, or
 * by a reset task 10 seconds after each start. View updates go through the ViewPresenter proxy and
 * post helpers, so they have no effect once the view is gone or the presenter is destroyed. The
 * app id comes from LoginPlugins at construction and on refreshAppInfo.
 */
package com.meituan.passport.onekeylogin.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.meituan.android.singleton.AppContextProvider;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.network.converter.ApiExceptionHandler;
import com.meituan.passport.network.service.LoginRequestService;
import com.meituan.passport.network.successcallback.UserLoginSuccessCallback;
import com.meituan.passport.onekeylogin.OperatorLoginManager;
import com.meituan.passport.onekeylogin.model.UmcLoginParams;
import com.meituan.passport.onekeylogin.service.ChinaMobileUmcService;
import com.meituan.passport.onekeylogin.service.ChinaTelecomUmcService;
import com.meituan.passport.onekeylogin.service.ChinaUnicomUmcService;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ParamValue;
import com.meituan.passport.statistics.LoginReport;
import com.meituan.passport.utils.WowDebugLog;

import java.lang.ref.WeakReference;

public class MobileOperatorLoginPresenter extends ViewPresenter<LoginView> implements OperatorLoginPresenter {

    public final Context context;

    public Fragment fragment;
    public String appId;
    public ApiExceptionHandler converter;

    public boolean isLogging = false;

    public UserLoginSuccessCallback successCallback;

    /**
     * The loginCallback that the cached successCallback and converter were built for. It is
     * compared by reference to decide whether to rebuild them, and destroy does not clear it.
     */
    private OperatorLoginManager.UMCLoginCallback boundLoginCallback;

    /**
     * Kept as a single Runnable instance so that removeCallbacks in triggerLogin can cancel the
     * previously posted reset.
     */
    private final Runnable resetLoggingTask = this::resetLoggingFlag;

    /**
     * The context comes from AppContextProvider, not from the fragment. The app id is read once
     * here, and refreshAppInfo rereads it.
     */
    public MobileOperatorLoginPresenter(Fragment fragment, LoginView loginView) {
        super(loginView);
        this.fragment = fragment;
        context = AppContextProvider.getContext();
        loadAppId();
    }


    /**
     * 兜底：超过10s后，重置标识，防止callback回不来导致无法继续触发一键登录
     */
    private void resetLoggingFlag() {
        isLogging = false;
        LogUtil.reportLoganWithTag("兜底：超过10s后，重置标识，防止callback回不来导致无法继续触发一键登录",TAG);
    }

    private static final String TAG = "MobileOperatorLoginPresenter";

    /**
     * 美团登录失败：回调失败，并在非 101235 错误时通知界面
     */
    private boolean handleMeituanLoginFailure(final OperatorLoginManager.UMCLoginCallback loginCallback,
                                              ApiException e, boolean shouldCheckErrorTipShow) {
        // A non-null callback is failed with -1 and an empty message whatever the exception is; on
        // triggerLogin's chain this clears isLogging.
        if (loginCallback != null) {
            loginCallback.onFail(-1, "");
        }
        if (e != null) {
            // Code 101235 still fails the callback and is reported, but the view is not told; a
            // null exception also skips the view.
            if (e.code != 101235) {
                notifyLoginFail(e.getAllMessage(), e.code);
            }
        }
        LoginReport.reportOneKeyLoginPhase(true, 7);
        LogUtil.reportLoganWithTag("MobileOperatorLoginPresenter.triggerLoginWithMeituan login failed："+e, TAG);
        return false;
    }

    /**
     * Hides loading only while active, and on the main thread only after postIfAttached's 100 ms
     * delay; hideLoading, by contrast, runs immediately there.
     */
    public final void postHideLoading() {
        if (getView() != null) {
            postIfAttached(this::hideLoadingDirect);
        }

    }

    /**
     * 调用view的方法通知失败
     */
    public final void notifyLoginFail(String errorMessage, int code) {
        if (getView() != null) {
            post(() -> showLoginFailure(errorMessage, code));
        }
    }

    /**
     * With no operator info, appId keeps its previous value, or null.
     */
    public final void loadAppId() {
        if (LoginPlugins.getInstance().getOperatorInfo() != null) {
            appId = LoginPlugins.getInstance().getOperatorInfo().getAppId();
        }
    }

    public final void showLoadingView() {
        if (getView() != null) {
            post(this::showLoadingInternal);
        }
    }

    /**
     * 以UMC返回的数据去调用美团的登录
     */
    public final void loginWithUmcParams(String accessToken, String uniqueId, String operatorType, String opToken, String operator, final OperatorLoginManager.UMCLoginCallback loginCallback) {

        LoginRequestService<UmcLoginParams, User> loginService = null;

        // operatorType selects the service: "1" China Mobile, "0" China Telecom, "2" China Unicom,
        // the same codes UmcLoginParams maps. From triggerLogin, this value is the LoginPlugins
        // operator name.
        if (TextUtils.equals(operatorType, "1")) {
            loginService = new ChinaMobileUmcService();
        } else if (TextUtils.equals(operatorType, "0")) {
            loginService = new ChinaTelecomUmcService();
        } else if (TextUtils.equals(operatorType, "2")) {
            loginService = new ChinaUnicomUmcService();
        }


        // Any other operatorType, null included, fails the callback without sending a request and
        // reports phase 5.
        if (loginService == null) {
            if (loginCallback != null) {
                loginCallback.onFail(-1, "umcService == null");
            }
            LoginReport.reportOneKeyLoginPhase(true, 5);
            LogUtil.reportLoganWithTag("MobileOperatorLoginPresenter.triggerLoginWithMeituan umcService is null", TAG);
            return;
        }

        // Each call builds fresh params. appId is the value from construction or from the last
        // refreshAppInfo.
        UmcLoginParams params = new UmcLoginParams();
        params.tokenParam = ParamValue.fromValue(accessToken);
        params.uniqueIdParam = ParamValue.fromValue(uniqueId);
        params.appidParam = ParamValue.fromValue(appId);
        params.operatorType = ParamValue.fromValue(operatorType);
        params.opTokenParam = ParamValue.fromValue(opToken);
        params.operatorParam = ParamValue.fromValue(operator);

        loginService.setParams(params);
        loginService.setFragment(fragment);

        // The success callback and converter are reused while loginCallback stays the same. Both
        // capture the loginCallback of the call that created them, until destroy clears them.
        if (this.successCallback == null || boundLoginCallback != loginCallback) {
            // super runs first. A null user then counts as failure, with code 100000 to the view
            // and -1 to the callback.
            this.successCallback = new UserLoginSuccessCallback(fragment) {
                @Override
                public void onSuccessFragment(User user, Fragment fragment) {
                    super.onSuccessFragment(user, fragment);
                    if (user == null) {
                        notifyFail("", 100000);
                        if (loginCallback != null) {
                            loginCallback.onFail(-1, "");
                        }
                        LoginReport.reportOneKeyLoginPhase(true, 6);
                    } else {
                        if (loginCallback != null) {
                            loginCallback.onSuccess(null);
                        }
                    }
                }
            };
        }

        loginService.setSuccessCallback(successCallback);
        // triggerLogin passes a new callback object on every attempt, so on that path
        // successCallback and converter are both rebuilt each time.
        if (converter == null || boundLoginCallback != loginCallback) {
            converter = (e, shouldCheckErrorTipShow) -> this.handleMeituanLoginFailure(loginCallback, e, shouldCheckErrorTipShow);
        }
        // Recorded only after both checks, so the next call compares against this call's callback.
        boundLoginCallback = loginCallback;
        loginService.setConverter(converter);
        loginService.execute();
    }


    /**
     * Drops the presenter's references to the fragment and both cached callbacks, and unblocks
     * triggerLogin. boundLoginCallback stays set, but the null checks force a rebuild on the next
     * login.
     */
    @Override
    public void destroy() {
        super.destroy();
        fragment = null;
        isLogging = false;

        converter = null;
        successCallback = null;
    }

    @Override
    public void triggerLogin() {
        if (EnvUtils.isDebug()) {
            Log.e("WowDebug", "triggerLogin: isLogging=" + isLogging);
        }

        //正在登录时直接返回；10s后兜底重置标识，免得callback没有响应导致后续无法继续触发一键登录
        if (isLogging) {
            return;
        }
        // The reset is posted on every attempt, replacing any earlier one. It runs 10 s later
        // whatever the outcome.
        isLogging = true;
        // Removing first keeps at most one reset pending. Example: a start at t=0 fails at 3 s and
        // a new start comes at 4 s; the reset then fires at 14 s. Without the removal, the first
        // reset would clear isLogging at 10 s, in the middle of the second attempt.
        UIHandlerUtils.getMainHandler().removeCallbacks(resetLoggingTask);
        UIHandlerUtils.getMainHandler().postDelayed(resetLoggingTask, 10 * 1000);
        OperatorLoginManager operatorLoginManager = OperatorLoginManager.getInstance(context);
        // Stays null when LoginPlugins has no operator info. The final copy below is captured by
        // the callback and later used as operatorType.
        String currentOperatorName = null;
        if (LoginPlugins.getInstance().getOperatorInfo() != null) {
            currentOperatorName = LoginPlugins.getInstance().getOperatorInfo().getOperatorName();
            WowDebugLog.logDebugTriple("MobileOperatorLoginPresenter.triggerLogin", "currentOperator is: ", currentOperatorName);
        }
        showLoadingView();
        final String currentOperator = currentOperatorName;
        operatorLoginManager.login(new OperatorLoginManager.UMCLoginCallback() {
            final long startTime = System.currentTimeMillis();
            final WeakReference<Fragment> fragment = new WeakReference<>(getFragment());

            @Override
            public void onFail(int operatorCode, String msg) {
                // First-stage failure: the flag is cleared here directly, loading is hidden, and
                // the operator's code and message go to the view.
                isLogging = false;
                postHideLoading();
                notifyFail(msg, operatorCode);
                LogUtil.reportLoganWithTag("MobileOperatorLoginPresenter.triggerLogin:onFail operator login fail code is: " + operatorCode + ", msg is: " + msg, TAG);
            }

            @Override
            public void onSuccess(OperatorLoginManager.UMCLoginResultBean loginResult) {
                LogUtil.logDebug("MobileOperatorLoginPresenter :triggerLogin:onSuccess[" + loginResult + "]");
                // Loading is hidden before the account login request starts. isLogging stays true
                // until the inner callback clears it on either result.
                hideLoading();
                // currentOperator becomes operatorType and picks the request service, while
                // loginResult.operator goes into the operator parameter.
                loginWithOperatorTokens(loginResult.accessToken, loginResult.uniqueId, currentOperator, loginResult.opToken, loginResult.operator, new OperatorLoginManager.UMCLoginCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        isLogging = false;
                    }

                    @Override
                    public void onSuccess(OperatorLoginManager.UMCLoginResultBean loginResult) {
                        isLogging = false;
                    }
                });
                WowDebugLog.logDebugTriple("MobileOperatorLoginPresenter.triggerLogin", "operator login succeed", loginResult.toString());
            }
        });

    }


    /**
     * getView returns the proxy, so when inactive this call is ignored rather than reaching the
     * view.
     */
    private void showLoadingInternal() {
        getView().showLoading();
    }

    public final void hideLoading() {
        if (getView() != null) {
            this.post(this::hideLoadingOnUi);
        }
    }

    private void hideLoadingOnUi() {
        getView().hideLoading();
    }

    private void hideLoadingDirect() {
        getView().hideLoading();
    }

    private void showLoginFailure(String errorMessage, int code) {
        getView().handleLoginFail(errorMessage, code);
    }

    private void notifyFail(String errorMessage, int code) {
        notifyLoginFail(errorMessage, code);
    }

    private Fragment getFragment() {
        return fragment;
    }

    private void loginWithOperatorTokens(String accessToken, String uniqueId, String operator, String opToken, String carrier, OperatorLoginManager.UMCLoginCallback callback) {
        loginWithUmcParams(accessToken, uniqueId, operator, opToken, carrier, callback);
    }


    @Override
    public void refreshAppInfo() {
        loadAppId();
    }
}
