/*
 * Mutable cache settings for a player: an enabled flag, a buffer percentage, minimum and maximum
 * cache bounds, and an extras map. The constructor fills them with enabled, 100 percent, and the
 * two size defaults.
 */
package com.sankuai.meituan.player.vodlibrary;

import java.util.HashMap;

public class CacheConfig {
    /**
     * These defaults are non-final statics, so changing them affects only CacheConfig objects
     * created afterwards; 5 * 1024 * 1024 = 5,242,880.
     */
    public static int DEFAULT_MIN_CACHE_SIZE = 5 * 1024 * 1024;
    public static int DEFAULT_MAX_CACHE_SIZE = 30 * 1024 * 1024;
    public boolean enabled;
    //  缓冲百分比
    public int bufferPercent;
    //  最小缓存阈值
    public int minCacheSize;
    //  最大缓存阈值
    public int maxCacheSize;
    //  拓展字段
    public HashMap<String, Object> extras;

    public CacheConfig() {
        enabled = true;
        bufferPercent = 100;
        minCacheSize = DEFAULT_MIN_CACHE_SIZE;
        maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
    }

    /**
     * Returns null until setExtras has been called, because the constructor does not create a map.
     */
    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }


    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }
}
