/*
 * Keeps the privacy agreement flag and a recorded app version in a private SharedPreferences file.
 * Access goes through a single instance, which looks the file up through the application context
 * on every call.
 */
package com.meituan.like.android.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.singleton.ContextSingleton;

/**
 * 隐私协议状态：是否已同意，以及记录的 app 版本。保存在 SharedPreferences 中。
 */
public class PrivacyPrefs {

    private static final String PREFS_NAME = "wow_privacy";
    private static final String KEY_AGREED = "privacy_agreed";
    private static final String KEY_APP_VERSION = "app_version";

    private static final PrivacyPrefs INSTANCE = new PrivacyPrefs();

    private PrivacyPrefs() {
    }

    public static PrivacyPrefs getInstance() {
        return INSTANCE;
    }

    public boolean isPrivacyAgreed() {
        // Returns false until true has been stored, so a fresh install counts as not agreed.
        return prefs().getBoolean(KEY_AGREED, false);
    }

    public void setPrivacyAgreed(boolean agreed) {
        // apply writes to disk in the background, but a read made right after it already sees the
        // new value in memory.
        prefs().edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    public void setAppVersion2(String appVersion) {
        prefs().edit().putString(KEY_APP_VERSION, appVersion).apply();
    }

    /**
     * 未记录时返回空字符串
     */
    public String getAppVersion() {
        return prefs().getString(KEY_APP_VERSION, "");
    }

    private SharedPreferences prefs() {
        return ContextSingleton.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
