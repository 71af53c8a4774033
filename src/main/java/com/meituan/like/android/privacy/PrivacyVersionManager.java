/*
 * Gives the app version tied to the privacy agreement, taken from PrivacyPrefs or, failing that,
 * from the build parameters.
 */
package com.meituan.like.android.privacy;

import android.text.TextUtils;

import com.meituan.android.mmpaas.MmpaasParams;

/**
 * 隐私协议对应的 app 版本：优先取 PrivacyPrefs 中记录的版本，没有记录时取当前版本。
 */
public class PrivacyVersionManager {

    private static final PrivacyVersionManager INSTANCE = new PrivacyVersionManager();

    private PrivacyVersionManager() {
    }

    public static PrivacyVersionManager getInstance() {
        return INSTANCE;
    }

    public String getAppVersionOrCurrent() {
        String version = PrivacyPrefs.getInstance().getAppVersion();
        // A null or empty stored version falls back to the build versionName, which itself falls
        // back to an empty string. Any other stored string is returned unchanged.
        return TextUtils.isEmpty(version) ? MmpaasParams.INSTANCE.group("build").get("versionName", "") : version;
    }
}
