/*
 * Drives one-key phone-number login through a carrier SDK client. It detects the SIM's carrier
 * once, then waits for a config result with a switch for each carrier. When the detected carrier's
 * switch is open, it builds a OneKeyLoginClient from that carrier's hook credentials. Progress
 * goes to a single registered NotifyDataChangeCallback, so callers register it before the config
 * result arrives. Once the client exists, preLogin fetches a masked phone number and login fetches
 * tokens, each mapped into a small result bean.
 */
package com.meituan.passport.onekeylogin;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.interfaces.UMCLoginListener;
import com.meituan.passport.interfaces.UMCPhoneListener;
import com.meituan.passport.onekeylogin.manager.OneKeyLoginClient;
import com.meituan.passport.onekeylogin.model.UMCLoginInfo;
import com.meituan.passport.onekeylogin.model.UMCPhoneInfo;
import com.meituan.passport.onekeylogin.model.UnicomLoginInfo;
import com.meituan.passport.plugins.LoginConfigListener;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.plugins.OperatorHook;
import com.meituan.passport.pojo.LoginConfigResult;
import com.meituan.passport.statistics.LoginReport;
import com.meituan.passport.utils.WowDebugLog;
import com.sankuai.common.utils.DigestUtil;

/**
 * Held as a lazily created singleton; all state below lives in that one instance except the static
 * detection flag.
 */
public final class OperatorLoginManager {

    private static final String LOG_TAG = "WowDebug OperatorLoginManager";
    private static final int TIMEOUT_HTTP = 5000;

    /**
     * The cached instance, created on the first getInstance call with whatever context that call
     * passes.
     */
    private static OperatorLoginManager operatorLoginUtil;
    /**
     * Carrier code string from detectOperator, compared against "1", "2" and "3" when the switches
     * arrive; it may be null or another value, in which case no switch branch matches.
     */
    private String currentOperator;
    /**
     * Null until initOperatorClient builds it; login and preLogin both depend on it, and
     * operatorClientInited reports whether it is set.
     */
    private OneKeyLoginClient operatorClient;
    /**
     * Static, so detection runs at most once per process; resetOperatorType is the only way shown
     * to re-detect.
     */
    private static boolean operatorInited = false;
    private NotifyDataChangeCallback dataChangeCallback;
    /**
     * Always the application context taken from the argument, or null when the constructor
     * returned early.
     */
    private Context context;

    /**
     * If context or its application context is null, context and currentOperator stay null, and
     * because getInstance caches the result, that instance is reused from then on.
     */
    private OperatorLoginManager(Context context) {
        if (context == null || null == context.getApplicationContext()) {
            return;
        }
        this.context = context.getApplicationContext();
        initOperator(context.getApplicationContext());
    }

    /**
     * The context argument only matters on the first call; later calls return the cached instance
     * unchanged.
     */
    public static OperatorLoginManager getInstance(Context context) {
        if (operatorLoginUtil == null) {
            operatorLoginUtil = new OperatorLoginManager(context);
        }
        return operatorLoginUtil;
    }

    //只初始化一次运营商类型
    private void initOperator(Context context) {
        if (!operatorInited) {
            initOperatorType(context);
            operatorInited = true;
        }
    }

    //运营商开关设置请求接口
    private final LoginConfigListener operatorSwitchCallback = new LoginConfigListener() {
        // Only this one-argument success path changes state; failures and the two-argument
        // overload leave the manager untouched, so no client is built and no notify callback
        // fires.
        @Override
        public void onSucceed(LoginConfigResult loginConfigResult) {
            initOperatorSwitch(loginConfigResult);
        }

        @Override
        public void onFailed(Throwable throwable) {
        }

        @Override
        public void onSucceed(LoginConfigResult loginConfigResult, boolean fetchSync) {
        }
    };

    /**
     * 处理运营商开关
     *
     * @param loginConfigResult resultBean
     */
    private void initOperatorSwitch(LoginConfigResult loginConfigResult) {
        // A null result or missing switch data is ignored with no callback at all.
        if (loginConfigResult != null && loginConfigResult.operatorSwitchData != null) {
            LoginConfigResult.OperatorSwitchData operatorSwitchData = loginConfigResult.operatorSwitchData;
            if (!operatorSwitchData.mobileOperatoeOpen
                    && !operatorSwitchData.telecomOperatorOpen && !operatorSwitchData.unicomOperatorOpen) {
                //三者的阀值同时关闭,通知外层运营商步骤可以作废
                if (dataChangeCallback != null) {
                    dataChangeCallback.dataInvalid();
                }
                WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorSwitch", "switches are closed", "");
                return;
            }

            // Each branch pairs the detected code with one switch: "1" with mobile, "3" with
            // telecom, "2" with unicom. initOperatorClient runs before dataValid, so its own
            // callback comes first. For example, with code "3", telecom open but no telecom hook,
            // the listener sees operatorClientInitFail and then dataValid. A code matching none of
            // the three calls nothing.
            if (TextUtils.equals(getCurrentOperator(), "1")) {
                if (operatorSwitchData.mobileOperatoeOpen) {
                    initOperatorClient("1");
                    if (dataChangeCallback != null) {
                        dataChangeCallback.dataValid();
                    }
                } else {
                    if (dataChangeCallback != null) {
                        dataChangeCallback.dataInvalid();
                    }
                    WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorSwitch", "current operator is Mobile but switch is closed", "");
                }
            } else if (TextUtils.equals(getCurrentOperator(), "3")) {
                if (operatorSwitchData.telecomOperatorOpen) {
                    initOperatorClient("3");
                    if (dataChangeCallback != null) {
                        dataChangeCallback.dataValid();
                    }
                } else {
                    if (dataChangeCallback != null) {
                        dataChangeCallback.dataInvalid();
                    }
                    WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorSwitch", "current operator is DianXin but switch is closed", "");
                }
            } else if (TextUtils.equals(getCurrentOperator(), "2")) {
                if (operatorSwitchData.unicomOperatorOpen) {
                    initOperatorClient("2");
                    if (dataChangeCallback != null) {
                        dataChangeCallback.dataValid();
                    }
                } else {
                    if (dataChangeCallback != null) {
                        dataChangeCallback.dataInvalid();
                    }
                    WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorSwitch", "current operator is Unicom but switch is closed", "");
                }
            }
        }
    }

    /**
     * 初始化运营商类型
     *
     * @param context context
     */
    private void initOperatorType(Context context) {
        // A throwaway client is used only for detection; the client used for login is built
        // separately in initOperatorClient.
        currentOperator = new OneKeyLoginClient().detectOperator(context);
        WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorType", "currentOperator is ", currentOperator);
    }

    /**
     * Public, so it can also run without the switch check. An unknown code leaves hook, appid and
     * appkey null and ends in the failure branch below.
     */
    public void initOperatorClient(String operator) {
        String appid = null;
        String appkey = null;
        OperatorHook hook = null;
        switch (operator) {
            case "1":
                hook = LoginPlugins.getInstance().getMobileOperatorHook();
                if (hook != null) {
                    appid = hook.getAppId();
                    appkey = hook.getAppKey();
                }
                break;
            case "2":
                hook = LoginPlugins.getInstance().getUnicomOperatorHook();
                if (hook != null) {
                    appid = hook.getAppId();
                    appkey = hook.getAppKey();
                }
                break;
            case "3":
                hook = LoginPlugins.getInstance().getTelecomOperatorHook();
                if (hook != null) {
                    appid = hook.getAppId();
                    appkey = hook.getAppKey();
                }
                break;
            default:
        }

        // The key is logged only as *** when present, so only the app id appears in plain text.
        WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorClient", "parameter's value: ",
                "appId:" + appid + ", appKey" + (TextUtils.isEmpty(appkey) ? "" : "***"));

        // The chosen hook is installed on LoginPlugins even when its credentials are empty and no
        // client gets built.
        if (hook != null) {
            LoginPlugins.getInstance().setOperatorHook(hook);
            WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorClient", "parameter's value: ",
                    "operatorHook:" + hook.getClass());
        }

        // Missing credentials or context stop before building. Phase 2 is reported only when a
        // callback is registered, because the report sits inside that check.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || context == null) {
            if (dataChangeCallback != null) {
                dataChangeCallback.operatorClientInitFail();
                LoginReport.reportPreLoginPhase(LoginReport.getOperatorType(), 2);
            }
            return;
        }
        // Built with debug off and TIMEOUT_HTTP as the timeout; a successful build replaces any
        // earlier client.
        operatorClient = new OneKeyLoginClient.Builder()
                .context(context)
                .appId(appid)
                .appKey(appkey)
                .debug(false)
                .timeout(TIMEOUT_HTTP)
                .build();

        if (EnvUtils.isDebug()) {
            System.out.println("WowDebug OperatorLoginManager:" + "operatorClient init success");
        }
        // A null from the builder counts as failure and reports phase 3, again only when a
        // callback is registered.
        if (operatorClient != null) {
            if (dataChangeCallback != null) {
                dataChangeCallback.operatorClientInited();
                WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorClient", "operatorClient has initialized", "");
            }
        } else {
            if (dataChangeCallback != null) {
                dataChangeCallback.operatorClientInitFail();
                LoginReport.reportPreLoginPhase(LoginReport.getOperatorType(), 3);
                WowDebugLog.logDebugTriple("OperatorLoginManager.initOperatorClient", "operatorClient init fail", "");
            }
        }
    }

    /**
     * 一键登录结果
     */
    public static class UMCLoginResultBean {

        public String operator;

        public String uniqueId;

        public String accessToken;

        /**
         * 联通的accesstoken
         */
        public String opToken;

        @Override
        public String toString() {
            return "UMCLoginResultBean{" +
                    "uniqueId='" + uniqueId + '\'' +
                    ", accessToken='" + accessToken + '\'' +
                    ", opToken='" + opToken + '\'' +
                    ", operator='" + operator + '\'' +
                    '}';
        }
    }

    /**
     * 一键登录callback
     */
    public interface UMCLoginCallback {
        /**
         * 成功
         *
         * @param data 实体
         */
        void onSuccess(UMCLoginResultBean data);

        /**
         * 失败
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onFail(int code, String msg);
    }

    /**
     * With no client it fails with code -1 and reports phase 1; otherwise the outcome comes back
     * through the listener.
     */
    public void login(final UMCLoginCallback callback) {
        if (operatorClient == null) {
            if (EnvUtils.isDebug()) {
                System.out.println("WowDebug OperatorLoginManager:" + "operatorClient not init");
            }
            if (callback != null) {
                callback.onFail(-1, "null == operatorClient");
            }
            LoginReport.reportOneKeyLoginPhase(false, 1);
            return;
        }

        operatorClient.fetchLoginInfo(new UMCLoginListener() {
            @Override
            public void onSuccess(UMCLoginInfo umcLoginInfo) {

                if (callback != null) {
                    UMCLoginResultBean umcLoginResultBean = new UMCLoginResultBean();


                    // accessToken and uniqueId come from any login info, but opToken and operator
                    // are filled only for a UnicomLoginInfo and stay null otherwise. A null info
                    // still yields an empty bean passed to onSuccess.
                    if (umcLoginInfo != null) {
                        umcLoginResultBean.accessToken = umcLoginInfo.accessToken;
                        umcLoginResultBean.uniqueId = umcLoginInfo.uniqueId;

                        if (umcLoginInfo instanceof UnicomLoginInfo) {
                            umcLoginResultBean.opToken = ((UnicomLoginInfo) umcLoginInfo).opToken;
                            umcLoginResultBean.operator = ((UnicomLoginInfo) umcLoginInfo).operator;
                        }
                    }

                    callback.onSuccess(umcLoginResultBean);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

                if (callback != null) {
                    callback.onFail(errorCode, errorMsg);
                }
                // Failure reports phase 4 whether or not a callback is set; the success path
                // reports nothing here.
                LoginReport.reportOneKeyLoginPhase(false, 4);
            }
        });
    }

    /**
     * 获取加密手机号回调结果bean
     */
    public static class UMCPhoneResultBean {
        /**
         * Copied from the SDK's phone info and left null when that info is null.
         */
        public String securityphone;

        public String toString() {
            return "UMCPhoneResultBean{" +
                    "securityphone='" + securityphone + '\'' +
                    '}';
        }
    }

    public interface UMCGetPhoneInfoCallback {
        public void onSuccess(UMCPhoneResultBean data);

        public void onFail(int code, String msg);
    }

    /**
     * Unlike login, a missing client returns without calling the callback or reporting, so the
     * caller gets no answer.
     */
    public void preLogin(final UMCGetPhoneInfoCallback callback) {
        if (operatorClient == null) {
            if (EnvUtils.isDebug()) {
                System.out.println("WowDebug OperatorLoginManager:" + "operatorClient not init");
            }
            return;
        }

        operatorClient.fetchPhoneNumber(new UMCPhoneListener() {
            @Override
            public void onSuccess(UMCPhoneInfo phoneInfo) {
                // Logs the number as the SDK gave it, or an empty string when the info is null.
                WowDebugLog.logDebugTriple("OperatorLoginManager.preLogin", "onSuccess", "securityphone is " + (phoneInfo == null ? "" : phoneInfo.securityphone));

                if (callback != null) {
                    UMCPhoneResultBean umcPhoneResultBean = new UMCPhoneResultBean();
                    if (phoneInfo != null) {
                        umcPhoneResultBean.securityphone = phoneInfo.securityphone;
                    }
                    callback.onSuccess(umcPhoneResultBean);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                WowDebugLog.logDebugTriple("OperatorLoginManager.preLogin", "onFail",
                        "code is " + errorCode + ", errorMsg is " + errorMsg);

                if (callback != null) {
                    callback.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Re-detects the carrier despite the once-only flag, but does not rebuild the client or
     * re-check the switches.
     */
    public void resetOperatorType(Context context) {
        currentOperator = new OneKeyLoginClient().detectOperator(context);
        LogUtil.reportLoganWithTag("OperatorLoginManager", "resetOperatorType currentOperator is " + currentOperator);
    }

    /**
     * Hashes the number's UTF-8 bytes with DigestUtil.hexDigest, upper-cases the hex and stores it
     * as a shared value under Channel.Account.SIMMaskMobile. A null digest stores an empty string.
     * If getBytes threw, the empty byte array is hashed instead.
     */
    public void saveEncryptedPhoneNo(String phone) {
        if (phone == null) {
            return;
        }
        byte[] inputData = new byte[0];
        try {
            inputData = phone.getBytes("UTF-8");
        } catch (Exception e) {
            LogUtil.throwExceptionIfDebug(e);
        }

        String result = DigestUtil.hexDigest(inputData);
        String encryptedPhone = result == null ? "" : result.toUpperCase();

        StorageUtil.putSharedValue(context, "Channel.Account.SIMMaskMobile", encryptedPhone, 0);
    }

    public String getCurrentOperator() {
        return currentOperator;
    }

    /**
     * Null gives "-999", and any code other than "0", "1" or "2" gives an empty string.
     */
    public String getLoginType(String operator) {
        //运营商类型  0：电信；1：移动；2：联通
        if (operator == null) {
            return "-999";
        }
        switch (operator) {
            case "0":
                return "china_tele";

            case "1":
                return "china_mobile";

            case "2":
                return "china_unicom";

            default:
                return "";
        }
    }

    /**
     * Exposes the listener whose one-argument onSucceed feeds initOperatorSwitch.
     */
    public LoginConfigListener getOperatorSwitchCallback() {
        return operatorSwitchCallback;
    }

    /**
     * True only when the detected code is exactly "1"; null or empty gives false.
     */
    public boolean isMobileAvailable() {
        return !TextUtils.isEmpty(getCurrentOperator()) && TextUtils.equals(getCurrentOperator(), "1");
    }

    /**
     * Receives both the switch outcome (valid or invalid) and the client build outcome;
     * initOperatorSwitch fixes the order in which they fire.
     */
    public static interface NotifyDataChangeCallback {
        void dataValid();

        void dataInvalid();

        void operatorClientInited();

        void operatorClientInitFail();
    }

    /**
     * Reports only whether a client exists, not whether any call on it succeeded.
     */
    public boolean operatorClientInited() {
        return operatorClient != null;
    }

    /**
     * A null argument is ignored, so a registered callback can be replaced but never cleared
     * through this method.
     */
    public void setNotifyDataChangeCallback(NotifyDataChangeCallback dataChangeCallback) {
        if (dataChangeCallback != null) {
            this.dataChangeCallback = dataChangeCallback;
        }
    }
}
