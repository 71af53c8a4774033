// Stand-in for the DP cache SDK (com.dianping.cache): string entries by cache type, kept in one SharedPreferences
// file per type with the time each was stored, and read back while younger than the caller's expiry.
package com.dianping.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DPCache {

    private static final DPCache INSTANCE = new DPCache();

    private volatile Context context;
    private final Set<String> cacheTypes = new CopyOnWriteArraySet<>();

    private DPCache() {
    }

    public static void init(Context context) {
        if (context != null) {
            INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static DPCache getInstance() {
        return INSTANCE;
    }

    public void registerCacheType(String cacheType) {
        cacheTypes.add(cacheType);
    }

    private SharedPreferences prefs(String cacheType) {
        return context == null ? null : context.getSharedPreferences("dpcache_" + cacheType, Context.MODE_PRIVATE);
    }

    /**
     * The value stored under key in the cache type, or null when absent or older than expireMillis.
     */
    public String getString(String key, String cacheType, long expireMillis) {
        SharedPreferences prefs = prefs(cacheType);
        if (prefs == null || key == null || !prefs.contains(key)) {
            return null;
        }
        long storedAt = prefs.getLong(key + "#time", 0);
        if (System.currentTimeMillis() - storedAt > expireMillis) {
            return null;
        }
        return prefs.getString(key, null);
    }
}
