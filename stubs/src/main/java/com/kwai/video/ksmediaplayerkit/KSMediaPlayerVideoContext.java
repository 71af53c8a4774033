// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): the video context a player is
// tagged with.
package com.kwai.video.ksmediaplayerkit;

public class KSMediaPlayerVideoContext {
    public String mVideoId;
    public long mClickTime;
    public String mPageName;
}
