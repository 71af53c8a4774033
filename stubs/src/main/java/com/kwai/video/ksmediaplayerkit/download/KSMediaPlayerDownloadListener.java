// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): download progress callbacks.
package com.kwai.video.ksmediaplayerkit.download;

public interface KSMediaPlayerDownloadListener {
    void onMediaPlayerDownloadProgress(KSMediaPlayerDownloadInfo info);

    void onMediaPlayerDownloadFinish(KSMediaPlayerDownloadInfo info);
}
