package com.meituan.android.cipstorage.utils;

import android.util.Log;

/**
 * Diagnostic log of the storage SDK: a tag, then the parts of the message joined by spaces.
 */
public class StorageLogger {
    private static final StorageLogger INSTANCE = new StorageLogger();

    public static StorageLogger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        Log.d(tag, sb.toString());
    }
}
