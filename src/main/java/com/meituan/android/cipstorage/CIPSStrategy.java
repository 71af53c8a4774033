package com.meituan.android.cipstorage;

import android.text.TextUtils;

/**
 * Clean-up strategy of the storage. {@link #getAutoCleanABTestKey(String)} names the A/B key under which a
 * business' automatic clean-up runs.
 */
public class CIPSStrategy {

    public static String getAutoCleanABTestKey(String tag) {
        return TextUtils.isEmpty(tag) ? "" : "cips_auto_clean_" + tag;
    }
}
