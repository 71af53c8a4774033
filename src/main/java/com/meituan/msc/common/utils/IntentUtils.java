/*
 * Guards reads of Intent extras: getStringExtra returns null, and getBooleanExtra returns the
 * given default, when the intent is null or the read throws.
 */
package com.meituan.msc.common.utils;

import android.content.Intent;

/**
 * Intent extras read safely: a bad parcel gives the default instead of throwing.
 */
public class IntentUtils {
    public static String getStringExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        // Reading an extra unparcels the bundle, and any exception raised there is swallowed.
        try {
            return intent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
