// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): a player's debug figures. The
// stand-in player fills what android.media.MediaPlayer tells (size, first-screen time); the rest stays 0.
package com.kwai.video.ksmediaplayerkit.utils;

public class KSMediaPlayerDebugInfo {
    public String version = "";
    public String ip = "";
    public int width;
    public int height;
    public float videoDecodeFps;
    public float metaFps;
    public float mDownloadSpeed;
    public float videoBitrate;
    public float audioBitrate;
    public String videoCodec = "";
    public String audioCodec = "";
    public long audioCacheDurationMs;
    public long audioCacheBytes;
    public long videoCacheDurationMs;
    public long videoCacheBytes;
    public long firstScreenCostDnsAnalyze;
    public long firstScreenCostHTTPConnect;
    public long firstScreenCostOpenInput;
    public long firstScreenCostFindStreamInfo;
    public long firstScreenCostDecodeFirstFrame;
    public long firstScreenTimeHttpFstData;
    public long firstScreenTimeCodecOpen;
    public long firstScreenTimePktReceive;
    public long stepCostFirstFrameRender;
    public long totalCostFirstScreen;
    public int decodeDroppedFrame;
    public int videoRenderDroppedFrame;
}
