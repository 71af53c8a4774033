package com.sankuai.meituan.player.vodlibrary;

/**
 * What one download of a video fetched: its url and media type, the bytes fetched of the total and the time taken.
 */
public class VideoInfo {
    public String url;
    public MediaType mediaType;
    public long downloadBytes;
    public long totalBytes;
    public long costMs;
}
