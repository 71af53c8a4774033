/*
 * Process-wide singleton for the login SDK's settings. The join key lives only in memory. The SMS
 * code length is fixed. The risk token is fetched from the login plugins on every call. The local
 * service host is kept in CIP storage under its own channel, so it survives restarts.
 */
package com.meituan.passport;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.plugins.LoginPlugins;

/**
 * 登录 SDK 配置：接入方 joinKey、验证码位数，以及本机登录服务的地址（设置后请求发往该地址）
 */
public class PassportConfig {

    private static final PassportConfig INSTANCE = new PassportConfig();
    private static final String CHANNEL = "passport_config";
    private static final String KEY_LOCAL_HOST = "localHost";

    /**
     * volatile so a key set on one thread is seen by readers on others; it is not persisted and
     * stays null until setJoinKey runs.
     */
    private volatile String joinKey;

    public static PassportConfig getInstance() {
        return INSTANCE;
    }

    public void setJoinKey(String joinKey) {
        this.joinKey = joinKey;
    }

    public String getJoinKey() {
        return joinKey;
    }

    /**
     * 短信验证码为 6 位
     */
    public static boolean useSixDigitSmsCode() {
        // Fixed at true, so isVerifyCodeLength6 is always true as well.
        return true;
    }

    public static boolean isVerifyCodeLength6() {
        return useSixDigitSmsCode();
    }

    /**
     * 风控 token：设备指纹
     */
    public static String getTokenId() {
        return LoginPlugins.getInstance().getTokenProvider().getToken();
    }

    /**
     * 本机登录服务地址；为空时使用线上/测试地址
     */
    public String getLocalHost() {
        // Until the app context singleton exists, the host reads as "", the same as unset.
        if (ContextSingleton.getInstance() == null) {
            return "";
        }
        String host = CIPStorageCenter.instance(ContextSingleton.getInstance(), CHANNEL).getString(KEY_LOCAL_HOST, "");
        // A null or empty stored value is returned as "", so callers only need an isEmpty check.
        return TextUtils.isEmpty(host) ? "" : host;
    }

    public void setLocalHost(String host) {
        CIPStorageCenter.instance(ContextSingleton.getInstance(), CHANNEL).setString(KEY_LOCAL_HOST, host);
    }
}
