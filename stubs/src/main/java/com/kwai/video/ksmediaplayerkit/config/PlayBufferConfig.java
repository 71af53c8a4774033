// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): the play buffer settings.
package com.kwai.video.ksmediaplayerkit.config;

public class PlayBufferConfig {
    public int maxBufferDurationMs;
}
