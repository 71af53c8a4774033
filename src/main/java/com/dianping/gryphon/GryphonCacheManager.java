/*
 * Hands out one resolver per cache type, created on first request and kept in a static map. init
 * runs once, starts DPCache and then registers every CacheType name with it.
 */
package com.dianping.gryphon;

import android.content.Context;

import com.dianping.cache.DPCache;

import java.util.HashMap;

public class GryphonCacheManager {

    public static HashMap<CacheType, ResourceCacheBase> cacheMap = new HashMap<>();

    public static boolean initialized = false;

    public static ResourceCacheBase getCache(CacheType type) {
        // A null type falls back to DEFAULT, so a resolver is always returned.
        if (type == null) {
            type = CacheType.DEFAULT;
        }
        ResourceCacheBase cache = cacheMap.get(type);

        // The first request for a type creates and stores its resolver, and later requests reuse
        // that same instance.
        if (cache == null) {
            cache = new DefaultCacheResolver(type);
            cacheMap.put(type, cache);
        }

        return cache;
    }

    public static void init(Context context) {
        // The flag turns repeat calls into no-ops; it is set only after every name is registered.
        if (!initialized) {

            DPCache.init(context);

            //记录到DPCache
            CacheType[] cacheTypes = CacheType.values();
            for (CacheType cacheType : cacheTypes) {
                DPCache.getInstance().registerCacheType(cacheType.name);
            }

            initialized = true;
        }
    }
}
