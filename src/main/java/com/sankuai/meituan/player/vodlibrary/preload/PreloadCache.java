package com.sankuai.meituan.player.vodlibrary.preload;

/**
 * A player kit's preload cache: how many bytes of a url it holds.
 */
public interface PreloadCache {
    long getCachedSize(String url);
}
