/*
 * Loads OperatorProvider implementations through ServiceLoader under "passport.operatorlogin" and
 * uses the first one either to read a security phone value or to run an authorize pre-fetch. A
 * failed preFetch calls scheduleRetry, which posts retryPreFetch to the UI thread after an
 * exponentially growing delay. Each failing retry calls scheduleRetry again with force set, so the
 * chain continues until a retry succeeds, the user is logged in, or retryCount reaches the
 * configured maximum. retryCount and retrying are shared by all these paths on the singleton.
 */
package com.meituan.passport.manager;

import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.passport.LoginCallback;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.interfaces.OperatorProvider;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class PreFetchPhoneNumberManager {
    private static final String TAG = "PreFetchPhoneNumberManager";

    /**
     * Nothing in this class resets retryCount, so the maximum bounds retries across all preFetch
     * calls, not per call.
     */
    public int retryCount = 0;
    /**
     * retrying stays true from scheduling until a retry succeeds, throws, finds no provider, or
     * hits a stop condition.
     */
    public boolean retrying = false;

    public static PreFetchPhoneNumberManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final PreFetchPhoneNumberManager instance = new PreFetchPhoneNumberManager();

        public static PreFetchPhoneNumberManager getInstance() {
            return instance;
        }
    }

    public String getPreFetchResult() {
        List<OperatorProvider> providerList = null;
        try {
            providerList = ServiceLoader.loadInstances(OperatorProvider.class, "passport.operatorlogin");
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "getPreFetchResult ServiceLoader.load error = " + e.getMessage());
        }
        // Only the first loaded provider is used. A load exception, an empty list or a null first
        // element all yield an empty string.
        if (!com.sankuai.common.utils.CollectionUtils.isEmpty(providerList)) {
            OperatorProvider operatorProvider = providerList.get(0);
            if (operatorProvider != null) {
                return operatorProvider.getChinaMobileSecurityPhone();
            }
        }
        return "";
    }

    public void preFetch(String sceneType, LoginCallback callback) {
        LogUtil.reportLoganWithTag(TAG, "preFetch sceneType: " + sceneType);
        List<OperatorProvider> providerList = null;
        try {
            providerList = ServiceLoader.loadInstances(OperatorProvider.class, "passport.operatorlogin");
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "preFetch ServiceLoader.load error = " + e.getMessage());
        }
        if (!com.sankuai.common.utils.CollectionUtils.isEmpty(providerList)) {
            OperatorProvider operatorProvider = providerList.get(0);
            if (operatorProvider != null) {
                try {
                    // On failure the caller's callback is told first and then a retry is
                    // scheduled. Success is only forwarded and leaves retry state alone.
                    operatorProvider.authorize(sceneType, new LoginCallback() {
                        @Override
                        public void onFail(int error, String msg) {
                            LogUtil.reportLoganWithTag(TAG, "preFetch initAndPreLogin onFail, code = " + error + ", errorMsg = " + msg);
                            if (callback != null) {
                                callback.onFail(error, msg);
                            }
                            scheduleRetry(false);
                        }

                        @Override
                        public void onSuccess(String token) {
                            LogUtil.reportLoganWithTag(TAG, "preFetch initAndPreLogin onSuccess");
                            if (callback != null) {
                                callback.onSuccess(token);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag(TAG, "preFetch error = " + e.getMessage());
                }
            }
        } else {
            LogUtil.reportLoganWithTag(TAG, "preFetch providers is empty");
        }
    }

    private void retryPreFetch() {
        LogUtil.reportLoganWithTag(TAG, "retry start");

        List<OperatorProvider> providerList = null;
        try {
            providerList = ServiceLoader.loadInstances(OperatorProvider.class, "passport.operatorlogin");
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "retry ServiceLoader.load error = " + e.getMessage());
        }
        if (!com.sankuai.common.utils.CollectionUtils.isEmpty(providerList)) {
            OperatorProvider operatorProvider = providerList.get(0);
            if (operatorProvider != null) {
                try {
                    operatorProvider.authorize("retry", new LoginCallback() {
                        @Override
                        public void onFail(int error, String msg) {
                            LogUtil.reportLoganWithTag(TAG, "retry onFail, code = " + error + ", errorMsg = " + msg);
                            scheduleRetry(true);
                        }

                        @Override
                        public void onSuccess(String token) {
                            LogUtil.reportLoganWithTag(TAG, "retry onSuccess");
                            retrying = false;
                        }
                    });
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag(TAG, "retry error = " + e.getMessage());
                    retrying = false;
                }
                // Returning here leaves retrying set while authorize is pending, and the callback
                // later clears it or schedules the next attempt.
                return;
            }
        }
        retrying = false;
    }

    public final synchronized void scheduleRetry(boolean force) {
        // A non-forced call is ignored while a chain is running, so repeated preFetch failures do
        // not stack parallel retries.
        if (retrying && !force) {
            return;
        }
        // The cap comes from Horn config and defaults to 10. The check runs before the increment,
        // so at most that many retries are posted.
        int maxRetryCount = WowAndroidHornConfigManager.getInstance().getInt("pre_fetch_phone_number_max_retry_count", 10);
        if (retryCount >= maxRetryCount) {
            LogUtil.reportLoganWithTag(TAG, "retry 到达次数上限, 终止");
            retrying = false;
            return;
        }
        if (UserSessionHelper.isLoggedIn()) {
            LogUtil.reportLoganWithTag(TAG, "retry 用户已经登录, 终止");
            retrying = false;
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "retry force: " + force);
        retrying = true;
        retryCount += 1;

        // 指数退避：延迟 2^retryCount 秒
        long delay = (long) Math.pow(2, retryCount) * 1000L;
        UIHandlerUtils.runOnUiThreadDelayed(() -> retryPreFetch(), delay);
    }
}
