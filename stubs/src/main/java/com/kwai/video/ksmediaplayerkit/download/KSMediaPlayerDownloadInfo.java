// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): what one media download fetched.
package com.kwai.video.ksmediaplayerkit.download;

public class KSMediaPlayerDownloadInfo {
    public String url;
    public long downloadBytes;
    public long totalBytes;
    public long costMs;
}
