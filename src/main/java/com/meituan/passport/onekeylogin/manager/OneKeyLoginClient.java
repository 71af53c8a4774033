/*
 * Holds the app credentials and, at construction, picks one OneKeyLoginManager from the operator
 * code that OperatorHelper reports. Code "1" builds a CmccLoginManager around the shared
 * AuthnHelper, "2" an UnicomLoginManager, and "3" a TelecomLoginManager after initialising CtAuth.
 * Any other code, including "-1" on a null context or a failed lookup, leaves mobileManager null,
 * so both fetch methods fail their listener with -1. The Builder validates context, appId and
 * appKey and then calls the constructor, which runs initByOperator immediately; the no-argument
 * constructor does no setup.
 */
package com.meituan.passport.onekeylogin.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.e.OperatorHelper;
import com.meituan.passport.interfaces.UMCLoginListener;
import com.meituan.passport.interfaces.UMCPhoneListener;
import com.meituan.passport.statistics.LoginReport;

public final class OneKeyLoginClient {
    public Context context;
    public String appKey;
    public String appId;
    public int timeout;
    public boolean debug;

    /**
     * Set only by the init methods and left null when the operator code matches no case.
     */
    public OneKeyLoginManager mobileManager;

    /**
     * 中国移动AuthHelper
     */
    public AuthnHelper authHelper;


    /**
     * Leaves every field at its default and skips initByOperator, so mobileManager stays null
     * until the fields are set and initByOperator is called.
     */
    public OneKeyLoginClient() {

    }

    /**
     * 产生一个Client
     */
    public OneKeyLoginClient(final Context context, final String appId, final String appKey, final int timeout, final boolean debug) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.timeout = timeout;
        this.debug = debug;
        //设置超时
        initByOperator();
    }

    /**
     * AuthnHelper setup runs first and its exceptions are swallowed, so operator detection still
     * proceeds. initMobile may then pass a null helper, which CmccLoginManager checks.
     */
    public final void initByOperator() {
        try {
            authHelper = AuthnHelper.getInstance(context);
            AuthnHelper.setDebugMode(debug);
            authHelper.setTimeout(timeout);
        } catch (Exception e) {
            if (debug) {
                System.out.println("UmcClient->" + e.getMessage());
            }
        }
        final String operator = detectOperator(context);
        // 1：移动，2：联通，3：电信
        switch (operator) {
            case "1":
                initMobile();
                break;
            case "2":
                initUnicom();
                break;
            case "3":
                initTelecom();
                break;
            default:
                break;
        }
    }

    /**
     * If getInstance throws, ctAuth stays null; if init throws, ctAuth is kept but ctSetting stays
     * null. The manager is built either way, and a null ctAuth makes its calls fail with -1.
     */
    public final void initTelecom() {
        CtAuth ctAuth = null;
        CtSetting ctSetting = null;
        try {
            ctAuth = CtAuth.getInstance();
            ctAuth.init(context, appId, appKey, null);
            ctSetting = new CtSetting();
        } catch (Exception e) {
            if (debug) {
                System.out.println("UmcClient->" + e.getMessage());
            }
        }
        mobileManager = new TelecomLoginManager(ctAuth, ctSetting);
    }

    /**
     * 获取当前的运营商
     */
    public String detectOperator(final Context context) {
        // "-1" matches no case in initByOperator, so a failed detection leaves no manager.
        String operator = "-1";
        if (context == null) {
            return "-1";
        }
        try {
            // Fetches the helper only when initByOperator's attempt left it null, or when
            // detectOperator is called on its own.
            if (authHelper == null) {
                authHelper = AuthnHelper.getInstance(context);
            }
            operator = OperatorHelper.getInstance().getOperatorType(null);
        } catch (Throwable throwable) {
            if (debug) {
                System.out.println("UmcClient->" + throwable.getMessage());
            }
            System.out.println("getOperator error");
        }
        System.out.println("getOperator : " + operator);
        return operator;
    }

    public final void initUnicom() {
        mobileManager = new UnicomLoginManager();
    }

    public final void initMobile() {
        mobileManager = new CmccLoginManager(context, authHelper, debug);
    }


    /**
     * @param listener 取号
     */
    public void fetchPhoneNumber(UMCPhoneListener listener) {
        // Without a manager the listener fails with -1, as fetchLoginInfo does.
        if (mobileManager != null) {
            // appKey is passed as the manager's operator argument and appId as its token argument.
            mobileManager.fetchPhoneNumber(appKey, appId, listener);
        } else if (listener != null) {
            listener.onFail(-1, "mobileManager == null");
        }
    }

    /**
     * @param listener 一键登录
     */
    public void fetchLoginInfo(UMCLoginListener listener) {
        if (mobileManager != null) {
            mobileManager.fetchLoginInfo(appKey, appId, listener);
        } else {
            if (listener != null) {
                listener.onFail(-1, "mobileManager == null");
            }
            // A missing manager is reported with phase value 2, while the managers use 3 when
            // their SDK handle is null.
            LoginReport.reportOneKeyLoginPhase(false, 2);
        }
    }

    public static final class Builder {

        public Context context = null;
        public String appKey = null;
        public String appId = null;
        /**
         * This default of 10000 reaches AuthnHelper.setTimeout unless timeout() overrides it.
         */
        public int timeout = 10000;

        public boolean debug = false;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }


        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }


        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }


        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public OneKeyLoginClient build() {
            if (context == null) {
                throw new IllegalArgumentException("context is null,please call context(Context context);");
            }

            // TextUtils.isEmpty already covers null; a missing value throws before any SDK is
            // touched.
            if (appId == null || TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("appId is null or empty,please call appId(String appId);");
            }

            if (appKey == null || TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("appKey is null or empty,please call appKey(String appKey);");
            }

            return new OneKeyLoginClient(context, appId, appKey, timeout, debug);
        }
    }

}
