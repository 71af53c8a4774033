// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): its media cache. The stand-in
// player reads through android.media.MediaPlayer and caches nothing.
package com.kwai.video.ksmediaplayerkit;

public final class KSMediaPlayerCache {
    private KSMediaPlayerCache() {
    }

    public static long getCachedSizeWithUrl(String url) {
        return 0;
    }
}
