package com.sankuai.meituan.player.vodlibrary.preload;

/**
 * Told when a preload of a url finishes or fails.
 */
public interface IMTVodPreloadListener {
    void onComplete(String url);

    void onError(String url, int errorCode, String errorMsg);
}
