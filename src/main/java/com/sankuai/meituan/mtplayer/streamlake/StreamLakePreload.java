/*
 * Answers preload-cache queries by looking up the cached size for a URL in the StreamLake media
 * cache. The constructor runs engine initialization before any query can be made.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;

import com.kwai.video.ksmediaplayerkit.KSMediaPlayerCache;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.player.vodlibrary.preload.PreloadCache;

public class StreamLakePreload implements PreloadCache {


    public StreamLakePreload(Context context, String key) {
        StreamLakeVodEngine.ksInit(context);
    }

    @Override
    public long getCachedSize(String url) {
        return KSMediaPlayerCache.getCachedSizeWithUrl(url);
    }
}
