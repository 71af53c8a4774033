package com.sankuai.android.share.common.util;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;

import org.json.JSONObject;

/**
 * Switches of the share SDK, from the Horn config "share_feature_flags" (a JSON object of booleans); a switch the
 * config does not name keeps its default.
 */
public final class PosterFeatureFlags {

    private PosterFeatureFlags() {
    }

    /**
     * Whether the panel asks the share server for its poster before it shows (on by default).
     */
    public static boolean isPosterEnabled() {
        return read("android_share_poster_request", true);
    }

    public static boolean isRedirectShareIdEnabled() {
        return read("android_share_redirect_share_id", false);
    }

    public static boolean isEnabled(String key) {
        return read(key, false);
    }

    private static boolean read(String key, boolean defaultValue) {
        String config = Horn.accessCache("share_feature_flags");
        if (TextUtils.isEmpty(config)) {
            return defaultValue;
        }
        try {
            return new JSONObject(config).optBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
