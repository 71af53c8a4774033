// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): builds a player for one data
// source. The built player plays through android.media.MediaPlayer, which picks its own decoder and buffering, so the
// decoder, buffer and voice settings are taken and not applied.
package com.kwai.video.ksmediaplayerkit;

import android.content.Context;

import com.kwai.video.ksmediaplayerkit.config.PlayBufferConfig;

import java.util.Map;

public class KSMediaPlayerBuilder {
    private final Context context;
    private String dataSource;
    private long seekAtStartMs;

    public KSMediaPlayerBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public KSMediaPlayerBuilder setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public KSMediaPlayerBuilder seekAtStart(long positionMs) {
        this.seekAtStartMs = positionMs;
        return this;
    }

    public KSMediaPlayerBuilder setStartPlayType(int type) {
        return this;
    }

    public KSMediaPlayerBuilder setEnableFirstFrameForceRender(boolean enable) {
        return this;
    }

    public KSMediaPlayerBuilder setForceDecodeType(int decodeType) {
        return this;
    }

    public KSMediaPlayerBuilder setPlayBufferConfig(PlayBufferConfig config) {
        return this;
    }

    public KSMediaPlayerBuilder setAemonPlayBuffer(Map<String, Map<String, Object>> config) {
        return this;
    }

    public KSMediaPlayerBuilder setPlayerType(int type) {
        return this;
    }

    public KSMediaPlayerBuilder setEnableAdjustRateVoice(boolean enable) {
        return this;
    }

    public IKSMediaPlayer build() {
        return new MediaPlayerKit(context, dataSource, seekAtStartMs);
    }
}
