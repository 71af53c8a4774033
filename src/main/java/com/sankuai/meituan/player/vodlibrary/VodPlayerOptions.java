/*
 * Mutable per-instance playback options whose cache limits take their defaults from two static
 * fields.
 */
package com.sankuai.meituan.player.vodlibrary;

import java.util.HashMap;

public class VodPlayerOptions {
    public boolean enabled = true;

    public int bufferPercent = 100;

    public int cacheMinBytes = defaultCacheMinBytes;

    public int cacheMaxBytes = defaultCacheMaxBytes;

    /**
     * 其它自定义参数
     */
    public HashMap<String, Object> extras;


    /**
     * 5 * 1024 * 1024 is 5,242,880 bytes; changing these statics affects only options created
     * afterwards, because the instance fields copy them at construction.
     */
    public static int defaultCacheMinBytes = 5 * 1024 * 1024;
    public static int defaultCacheMaxBytes = 30 * 1024 * 1024;

    public VodPlayerOptions() {
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }
}
