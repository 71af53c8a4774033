/*
 * Holds the context in a volatile static that init sets once; reportException and reportMetric
 * only write to the Android log under one tag.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Process-wide state of the storage: the application context, set by the first CIPStorageCenter.
 */
public class StorageRuntime {
    private static final String TAG = "CIPStorage";

    public static volatile Context context;

    public static void init(Context ctx) {
        // Only the first non-null context is kept, and later calls with another context change
        // nothing.
        if (context == null && ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    public static void reportException(String type, Throwable e) {
        Log.e(TAG, type, e);
    }

    public static void reportMetric(String key, long value, Map<String, Object> tags) {
        Log.d(TAG, key + ": " + value + (tags == null ? "" : " " + tags));
    }
}
