/*
 * Works out the runtime environment from build flags and a saved choice: isDebug and isQA give the
 * build-level offline state, while the environment name saved under curEnv in CIPStorageUtil picks
 * test or production domains. The H5 host lookups need both to be offline before they return test
 * hosts.
 */
package com.meituan.like.android.common.utils;

import android.text.TextUtils;

import com.meituan.like.android.common.horn.AppConfigManager;

@SuppressWarnings("FieldCanBeLocal")
public final class EnvUtils {
    public static final String LOG_TAG = "WowDebug";

    public static final String ENV_DEV = "debug";
    public static final String ENV_PROD = "prod";
    public static final String ENV_TEST = "test";

    public static final String ENV_QA = "qa";

    /** 本机环境：接口请求发往 getLocalHost() 给出的本机服务 */
    public static final String ENV_LOCAL = "local";

    private static final String CUR_ENV_KEY = "curEnv";
    private static final String LOCAL_HOST_KEY = "localHost";
    private static final String H5_HOST = "https://www.app.example";
    private static final String H5_HOST_TEST = "https://h5.test.example";

    private static final String H5_NEXT_HOST = "https://www.app.example";
    private static final String H5_NEXT_HOST_TEST = "https://web.test.example";

    private static EnvUtils instance;

    public static EnvUtils getInstance() {
        if (instance == null) {
            instance = new EnvUtils();
        }
        return instance;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isQA() {
        return false;
    }

    public static boolean isOffline() {
        return isDebug() || isQA();
    }

    public String getCurEnv(String defaultValue) {
        return CIPStorageUtil.getInstance().getString(CUR_ENV_KEY, defaultValue);
    }

    public void setCurEnvType(String curEnv) {
        // A null or empty name is ignored, which leaves the saved environment unchanged.
        if (TextUtils.isEmpty(curEnv)) return;
        CIPStorageUtil.getInstance().setString(CUR_ENV_KEY, curEnv);
    }

    public boolean isDomainOffline() {
        // With nothing saved, the environment reads as prod; only debug and test, compared
        // ignoring case, count as offline domains, so qa and local give false here.
        String curEnv = getCurEnv(ENV_PROD);
        return ENV_DEV.equalsIgnoreCase(curEnv) || ENV_TEST.equalsIgnoreCase(curEnv);
    }

    public boolean isDomainLocal() {
        return ENV_LOCAL.equalsIgnoreCase(getCurEnv(ENV_PROD));
    }

    public String getLocalHost() {
        // Returns an empty string when no local host has been saved.
        return CIPStorageUtil.getInstance().getString(LOCAL_HOST_KEY, "");
    }

    public void setLocalHost(String localHost) {
        CIPStorageUtil.getInstance().setString(LOCAL_HOST_KEY, localHost);
    }

    public String getH5Host() {
        if (isOffline() && isDomainOffline()) {
            return H5_HOST_TEST;
        }
        return H5_HOST;
    }

    public String getH5NextHost() {
        if (isOffline() && isDomainOffline()) {
            return H5_NEXT_HOST_TEST;
        }
        // In the production branch the https scheme is put in front of the domain from
        // AppConfigManager, unlike getH5Host, which returns a fixed constant.
        return "https://" + AppConfigManager.getH5NextDomain();
    }
}
