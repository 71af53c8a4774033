/*
 * Resolves a key to the string stored in the shared DPCache under the cache type's name, reading
 * with an expiry of about one year.
 */
package com.dianping.gryphon;

import com.dianping.cache.DPCache;

public class DefaultCacheResolver extends ResourceCacheBase {

    public CacheType cacheType;
    public DPCache dpCache;
    public String cacheName;
    public long expireMillis = 31539599999L; // 约一年

    public DefaultCacheResolver(CacheType cacheType) {
        this.cacheType = cacheType;
        this.cacheName = cacheType.name;
        this.dpCache = DPCache.getInstance();
    }

    @Override
    public String resolveKey(String key) {
        // Reads the key from the cache named after cacheType; wrapKey returns the key unchanged
        // here, so an override changes every lookup.
        return dpCache.getString(wrapKey(key), cacheName, expireMillis);
    }

    public String wrapKey(String key) {
        return key;
    }
}
