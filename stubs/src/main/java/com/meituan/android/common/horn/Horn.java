// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): an in-process config store with no server.
package com.meituan.android.common.horn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config by type. register answers each listener once with the value held for its type, or with
 * (false, null) when there is none; accessCache returns the held value or null. No config server
 * is reached in this build, so values are only those held in process.
 */
public final class Horn {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private Horn() {
    }

    public static void register(String type, HornCallback callback) {
        if (type == null || callback == null) {
            return;
        }
        String config = CACHE.get(type);
        callback.onChanged(config != null, config);
    }

    public static String accessCache(String type) {
        return type == null ? null : CACHE.get(type);
    }
}
