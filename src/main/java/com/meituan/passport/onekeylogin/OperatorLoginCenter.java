/*
 * Holds the carrier one-tap login state for the app and drives fetching the masked "security
 * phone" from OperatorLoginManager. init(...) runs operatorClientInit on a background thread, and
 * initAndPrelogin runs directly; both register a DataChangeCallback on the manager and start a
 * prefetch once the operator client is ready. The callback relays init results to the static
 * listener set, toggles enableOperatorLogin, and starts the prefetch after a late init. The
 * recorded phone and flags live in the single enum instance and are read by the getters and
 * supportOperatorLogin.
 */
package com.meituan.passport.onekeylogin;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.passport.LoginCallback;
import com.meituan.passport.PassportHelper;
import com.meituan.passport.UserCenter;
import com.meituan.passport.interfaces.OperatorInitListener;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.statistics.LoginReport;
import com.meituan.passport.utils.WowDebugLog;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.NetworkConfig;
import com.sankuai.common.utils.ProcessUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum OperatorLoginCenter {

    /**
     * The only instance, so every caller shares one recorded phone, one set of flags and one
     * registered callback.
     */
    INSTANCE;


    private static final String LOG_TAG = "WowDebug OperatorLoginCenter";

    /**
     * The set is static and is iterated under its own lock in notifyAllOperatorInitListener,
     * because a synchronized set's iterator is not locked on its own.
     */
    private static final Set<OperatorInitListener> OPERATOR_INIT_LISTENERS =
            Collections.synchronizedSet(new HashSet<OperatorInitListener>());

    /**
     * Set only by the prefetch callbacks; null or empty means no phone, which makes
     * supportOperatorLogin false and lets new prefetches start.
     */
    private String securityPhone;
    /**
     * Written only when no prefetch is in flight, so the type of the call that started the fetch
     * is kept even if overlapping calls pass other types.
     */
    private String securityPhoneSceneType;
    /**
     * Stamped at the start of each prefetch; beginGetPhoneNumTime reads it.
     */
    public long preStartTime;

    /**
     * True from the start of a preLogin until its onFail or onSuccess clears it.
     */
    private boolean isGetSecurityPhone;
    /**
     * Created once by operatorClientInit but replaced on every initAndPrelogin call, so the most
     * recent LoginCallback is the one that hears init outcomes.
     */
    private OperatorLoginManager.NotifyDataChangeCallback dataChangeCallback;

    //是否支持运营商快捷登录；默认支持;如果没有开启，不支持
    private boolean enableOperatorLogin = true;

    /**
     * 运营商登录初始化数据结果监听回调.
     */
    public static class DataChangeCallback implements OperatorLoginManager.NotifyDataChangeCallback {

        /**
         * All references are weak, so each use checks get() for null and skips its work when the
         * referent is gone.
         */
        private final WeakReference<OperatorLoginCenter> weakReference;
        private final WeakReference<Context> contextWeakRef;

        private WeakReference<LoginCallback> weakRefPreCallback;

        /**
         * Without a LoginCallback, weakRefPreCallback stays null, and the failure and init paths
         * skip notifying a caller.
         */
        public DataChangeCallback(OperatorLoginCenter center, Context context) {
            weakReference = new WeakReference<>(center);
            contextWeakRef = new WeakReference<>(context);
        }

        public DataChangeCallback(OperatorLoginCenter center, LoginCallback loginCallback, Context context) {
            weakReference = new WeakReference<>(center);
            contextWeakRef = new WeakReference<>(context);
            this.weakRefPreCallback = new WeakReference<>(loginCallback);
        }

        /**
         * Turns enableOperatorLogin off, which makes supportOperatorLogin return false even if a
         * phone is recorded.
         */
        @Override
        public void dataInvalid() {
            OperatorLoginCenter center = weakReference.get();
            if (center != null) {
                center.setEnableOperatorLogin(false);
            }
        }

        @Override
        public void dataValid() {
            OperatorLoginCenter center = weakReference.get();
            if (center != null) {
                center.setEnableOperatorLogin(true);
            }
        }

        /**
         * Failed listeners are not cleared, so they are told again on a later init result; the
         * pending caller gets code -1.
         */
        @Override
        public void operatorClientInitFail() {
            OperatorLoginCenter.notifyAllOperatorInitListener(false);

            WeakReference<LoginCallback> cb = weakRefPreCallback;
            if (cb != null) {
                LoginCallback callback = cb.get();
                if (callback != null) {
                    callback.onFail(-1, "运营商类型获取失败");
                }
            }
        }


        /**
         * Listeners are told of success and then cleared, and a prefetch starts only when no phone
         * is recorded yet and the context is still alive.
         */
        @Override
        public void operatorClientInited() {
            OperatorLoginCenter.notifyAllOperatorInitListener(true);

            OperatorLoginCenter center = weakReference.get();
            if (center != null && TextUtils.isEmpty(center.securityPhone) && contextWeakRef.get() != null) {

                if (EnvUtils.isDebug()) {
                    System.out.println("WowDebug OperatorLoginCenter:operatorClientInited");
                }
                LoginCallback callback = null;
                WeakReference<LoginCallback> cb = weakRefPreCallback;
                if (cb != null) {
                    callback = cb.get();
                }
                center.initMobileOperatorLogin(contextWeakRef.get(), "operatorClientInited", callback);

            } else {

                // Reached when a phone already exists or the center or context has been collected;
                // no new prefetch is made.
                LoginReport.reportPreLoginPhase(LoginReport.getOperatorType(), 4);

            }
        }
    }

    /**
     * 全部运营商初始化监听
     *
     * @param operatorInitSuccess 是否 成功
     */
    public static void notifyAllOperatorInitListener(boolean operatorInitSuccess) {
        synchronized (OPERATOR_INIT_LISTENERS) {
            for (final OperatorInitListener listener : OPERATOR_INIT_LISTENERS) {
                if (operatorInitSuccess) {
                    listener.onOperatorInitSuccess();
                } else {
                    listener.onOperatorInitFailed();
                }
            }
        }

        // Only success empties the set; after a failure the same listeners stay queued for the
        // next notification.
        if (operatorInitSuccess) {
            OPERATOR_INIT_LISTENERS.clear();
        }
    }

    /**
     * Calls manager.preLogin, and the anonymous callback records the result into securityPhone and
     * forwards it to loginCallback, which may be null.
     */
    private void initMobileOperatorLogin(final Context context, String type, final LoginCallback loginCallback) {

        final OperatorLoginManager manager = OperatorLoginManager.getInstance(context);
        if (EnvUtils.isDebug()) {
            System.out.println(LOG_TAG + ":start preLogin");
        }

        // The scene type is set only when no fetch is pending, for example a second call with
        // "FragmentInit" during an in-flight "operatorClientInited" fetch keeps
        // "operatorClientInited".
        if (!isGetSecurityPhone) {
            WowDebugLog.logDebugTriple("OperatorLoginCenter.initMobileOperatorLogin", " is: ", "isGetSecurityPhone");
            securityPhoneSceneType = type;
        }
        isGetSecurityPhone = true;
        if (LoginPlugins.getInstance().getOperatorProvider() != null) {
            WowDebugLog.logDebugTriple("OperatorLoginCenter.initMobileOperatorLogin", "currentOperator is: ", LoginPlugins.getInstance().getOperatorProvider().getCurrentOperator());
        }
        preStartTime = System.currentTimeMillis();
        manager.preLogin(new OperatorLoginManager.UMCGetPhoneInfoCallback() {

            public final long startTime = System.currentTimeMillis();
            public final WeakReference<Object> weakReference = new WeakReference<>(context);

            // Clears the in-flight flag so a later call can restart the fetch; the caller gets the
            // raw code and msg, while reason() only shapes the log text.
            @Override
            public void onFail(int code, String msg) {
                isGetSecurityPhone = false;
                if (EnvUtils.isDebug()) {
                    System.out.println(LOG_TAG + ":initChinaMobileLogin:onFail:" + reason(code, msg));
                }

                LoginCallback callback = loginCallback;
                if (callback != null) {
                    callback.onFail(code, msg);
                }

                LoginReport.reportPreLogin(LoginReport.getOperatorType(), 5, code);
                WowDebugLog.logDebugTriple("OperatorLoginCenter.initMobileOperatorLogin", "prelogin fail", reason(code, msg));

            }

            @Override
            public void onSuccess(OperatorLoginManager.UMCPhoneResultBean umcPhoneResultBean) {
                isGetSecurityPhone = false;
                if (EnvUtils.isDebug()) {
                    System.out.println(LOG_TAG + ":initChinaMobileLogin:onSuccess:" + umcPhoneResultBean);
                }

                if (umcPhoneResultBean != null) {
                    recordkSecurityPhone(umcPhoneResultBean.securityphone);
                    // Also hands the number to the manager to persist, apart from the in-memory
                    // copy.
                    manager.saveEncryptedPhoneNo(umcPhoneResultBean.securityphone);
                } else {
                    recordkSecurityPhone(null);
                }


                WowDebugLog.logDebugTriple("OperatorLoginCenter.initMobileOperatorLogin", "prelogin succeed", "phone number is:" + ((umcPhoneResultBean != null) ? umcPhoneResultBean.securityphone : "null"));
                if (loginCallback != null && umcPhoneResultBean != null) {
                    loginCallback.onSuccess(umcPhoneResultBean.securityphone);
                    LoginReport.reportPreLoginSuccess(LoginReport.getOperatorType());
                }else {
                    LoginReport.reportPreLoginPhase(LoginReport.getOperatorType(),6);
                }
            }
        });
    }

    /**
     * If the client is already initialized the listener fires at once and is not stored; otherwise
     * it waits in the set for notifyAllOperatorInitListener.
     */
    public void addOperatorInitListener(Context context, final OperatorInitListener listener) {
        if (listener == null) {
            return;
        }
        OperatorLoginManager manager = OperatorLoginManager.getInstance(context);
        if (manager.operatorClientInited()) {
            listener.onOperatorInitSuccess();
        } else {
            OPERATOR_INIT_LISTENERS.add(listener);
        }
    }


    public void removeOperatorInitListener(OperatorInitListener listener) {
        if (listener == null) {
            return;
        }
        OPERATOR_INIT_LISTENERS.remove(listener);
    }

    /**
     * The in-memory field is filled only in the process that ran the prefetch, so the main process
     * returns it and other processes read it through PassportHelper by package name; returns ""
     * without an app context.
     */
    public String getChinaMobileSecurityPhone() {
        Context context = ContextSingleton.getInstance();
        if (context == null) {
            return "";
        }

        if (ProcessUtils.isMainProcess(context)) {
            return securityPhone;
        }

        return PassportHelper.getSecurityPhone(context,context.getPackageName());
    }

    /**
     * Unlike getChinaMobileSecurityPhone, this ignores the process and may return null.
     */
    public String getSecurityPhone() {
        Context context = ContextSingleton.getInstance();
        if (context == null) {
            return "";
        }

        return securityPhone;
    }

    /**
     * Returns "-999" when there is no app context or no scene type recorded yet.
     */
    public String getSecurityPhoneSceneType() {
        Context context = ContextSingleton.getInstance();
        if (context == null) {
            return "-999";
        }
        if (TextUtils.isEmpty(securityPhoneSceneType)) {
            return "-999";
        }
        return securityPhoneSceneType;
    }

    /**
     * 初始化放入子线程执行
     */

    public void init(final FragmentActivity activity) {
        // The new named thread keeps the manager calls off the caller's thread.
        Jarvis.newThread("passport_china_mobile_login", new Runnable() {
            @Override
            public void run() {
                operatorClientInit(activity, "FragmentActivityInit");
            }
        }).start();
    }

    /**
     * The fragment's context is resolved later on the worker thread; if it is detached by then,
     * operatorClientInit returns without doing anything.
     */
    public void init(final Fragment fragment) {
        Jarvis.newThread("passport_china_mobile_login", new Runnable() {
            @Override
            public void run() {
                operatorClientInit(fragment, "FragmentInit");
            }
        }).start();
    }

    /**
     * OperatorClient 初始化
     */
    private void operatorClientInit(final Object context, String type) {
        Context appContext;
        // A Fragment yields its context; any other object is cast to Context, so a caller passing
        // a non-Context, non-Fragment would fail at the cast.
        if (context instanceof Fragment) {
            appContext = ((Fragment) context).getContext();
        } else {
            appContext = (Context) context;
        }

        if (appContext == null) {
            return;
        }

        if (EnvUtils.isDebug()) {
            System.out.println(LOG_TAG + ":operatorClientInit");
        }

        OperatorLoginManager manager = OperatorLoginManager.getInstance(appContext);
        // Registered only on the first call; a callback already set by initAndPrelogin is kept,
        // along with its LoginCallback.
        if (dataChangeCallback == null) {
            dataChangeCallback = new DataChangeCallback(this, appContext);
            manager.setNotifyDataChangeCallback(dataChangeCallback);
        }
        // When the client is not ready, no fetch starts here; the prefetch then depends on the
        // registered callback's operatorClientInited.
        if (manager.operatorClientInited()) {
            if (TextUtils.isEmpty(securityPhone)) {
                WowDebugLog.logDebugTriple("OperatorLoginCenter.operatorClientInit", "securityPhone is not null", securityPhone);
                initMobileOperatorLogin(appContext, type, null);
            } else if (EnvUtils.isDebug()) {
                System.out.println(LOG_TAG + ": get phone success!!");
            }
        } else {
            WowDebugLog.logDebugTriple("OperatorLoginCenter.operatorClientInit", "OperatorClient has not initialized", "");
        }

    }

    /**
     * 获取运营商手机号
     * 1.获取运营商类型
     * 2.初始化运营商，或获取安全手机号
     */
    public void initAndPrelogin(final Context context, String type, final LoginCallback loginCallback) {
        OperatorLoginManager manager = OperatorLoginManager.getInstance(context);
        // The callback is replaced unconditionally so this call's loginCallback hears an init
        // failure or the later prefetch result.
        dataChangeCallback = new DataChangeCallback(this, loginCallback, context);
        manager.setNotifyDataChangeCallback(dataChangeCallback);
        String operatorType = manager.getCurrentOperator();

        // The operator type must parse to a positive int: "1" proceeds, while "", "0" or "abc"
        // (parsed to -1) take the failure branch.
        if(!TextUtils.isEmpty(operatorType) && NetworkConfig.parseInt(operatorType, -1) > 0){
            if (EnvUtils.isDebug()) {
                System.out.println(LOG_TAG + ":initAndPrelogin");
            }
            // In three cases: not initialized starts client init and the prefetch follows through
            // the callback; initialized with no phone prefetches now; initialized with a phone
            // does nothing, and loginCallback is not called.
            if (!manager.operatorClientInited()) {
                manager.initOperatorClient(manager.getCurrentOperator());
            } else if (TextUtils.isEmpty(securityPhone)) {
                initMobileOperatorLogin(context, type, loginCallback);
            }
        } else {
            WowDebugLog.logDebugTriple("OperatorLoginCenter.initAndPrelogin", "currentOperator is ", operatorType);
            if (loginCallback != null) {
                loginCallback.onFail(-1, "运营商类型获取失败");
            }
            // The stored operator type is reset on failure, and the phase is reported under type
            // "-1".
            manager.resetOperatorType(context.getApplicationContext());
            LoginReport.reportPreLoginPhase("-1", 1);
        }
    }

    /**
     * @return 当前是否支持运营商登录；未开启或没有手机号时不支持；否则支持
     */
    public boolean supportOperatorLogin() {
        // Both conditions must hold: for example enabled with a null phone gives false, and
        // disabled with a phone also gives false.
        boolean noRecordPhone = TextUtils.isEmpty(securityPhone);
        if (EnvUtils.isDebug()) {
            System.out.println(LOG_TAG + ":supportChinaMobileLogin:[securityPhone:" + securityPhone + ";hasPhoneNumber:" + !noRecordPhone);
        }
        WowDebugLog.logDebugTriple("OperatorLoginCenter.supportOperatorLogin", "securityPhone:" + securityPhone, "enableOperatorLogin:" + enableOperatorLogin);
        return !(!enableOperatorLogin
                || noRecordPhone);
    }

    private void recordkSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    private void setEnableOperatorLogin(boolean bool) {
        this.enableOperatorLogin = bool;
    }

    /**
     * Three known codes get fixed text in place of msg; others keep msg, for example code 1 with
     * msg "x" gives "code:1;msg:x".
     */
    private String reason(int code, String msg) {
        switch (code) {
            case 102101:
                msg = "无网络";
                break;
            case 103102:
                msg = "包名/包签名/bundle id错误";
                break;
            case 105302:
                msg = "AppId不在白名单";
                break;
            default:
                break;
        }

        return "code:" + code + ";msg:" + msg;
    }

    /**
     * Whole seconds from passport init to the last prefetch start, truncated, so a 2500 ms gap
     * gives 2; if no prefetch has run, preStartTime is 0 and the result is negative.
     */
    public long beginGetPhoneNumTime(){
        return (preStartTime - UserCenter.getInstance(ContextSingleton.getInstance()).getPassportInitTime()) / 1000;
    }

}
