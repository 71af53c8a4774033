/*
 * Copies a download record's url, byte counts and cost time into a new VideoInfo tagged with the
 * caller's media type. The info argument is read directly, so it must not be null.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadInfo;
import com.sankuai.meituan.player.vodlibrary.MediaType;
import com.sankuai.meituan.player.vodlibrary.VideoInfo;

/**
 * Turns the Kuaishou player's download info into the VOD library's VideoInfo.
 */
public class DownloadInfoMapper {

    public static VideoInfo map(KSMediaPlayerDownloadInfo info, MediaType mediaType) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.url = info.url;
        videoInfo.mediaType = mediaType;
        videoInfo.downloadBytes = info.downloadBytes;
        videoInfo.totalBytes = info.totalBytes;
        videoInfo.costMs = info.costMs;
        return videoInfo;
    }
}
