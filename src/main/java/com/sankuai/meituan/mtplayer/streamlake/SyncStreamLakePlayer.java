/*
 * Runs each playback command directly on the calling thread by forwarding to the base proxy; it is
 * the blocking counterpart of the async proxy. The constructor initializes the engine inline and
 * reports the time taken with isAsync 0. prepare maps onto the base startVodPlay and setDataSource
 * onto the base prepare, and both return the base result to the caller.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.kwai.video.ksmediaplayerkit.IKSMediaPlayer;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.player.report.api.PlayerReporter;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.MediaType;

import java.util.HashMap;

public class SyncStreamLakePlayer extends BasePlayerProxy {


    public SyncStreamLakePlayer(Context context, String s, StreamLakeVodPlayer streamLakeVodPlayer) {
        super(context, s, streamLakeVodPlayer);
        // Timing covers only the engine init call made here. There is no library load step or
        // queue wait, so no init_duration_all is reported.
        final long cur1 = System.currentTimeMillis();
        Log.i("StreamLakeVodPlayer", "PlayerSyncProxy: ");
        StreamLakeVodEngine.ksInit(context);
        final long cur2 = System.currentTimeMillis();
        PlayerReporter.report(reportSession, "MTVOD_KS_REGISTER_LISENCE_ANDROID", new HashMap<String, Object>() {{
            put("start_time", cur1);
            put("end_time", cur2);
            put("init_duration", cur2 - cur1);
            put("isAsync", 0);
        }});
    }

    @Override
    public void refreshPlayListener(IMTVodPlayListener playListener) {
        // The callback is delivered synchronously on the caller's thread, and is skipped when the
        // listener or the bundle is null.
        if (playListener != null) {
            Bundle bundle = getStatsBundle();
            if (bundle != null) {
                playListener.onNetStatus(this, bundle);
            }
        }
    }

    @Override
    public void reconnect() {
        // Reads the player field once, so the null check and the retry use the same instance.
        IKSMediaPlayer current = player;
        if (current != null) {
            current.retryPlayback();
        }
    }

    @Override
    public void setMute(boolean var1) {
        super.setMute(var1);
    }

    @Override
    public void setVolume(float v1) {
        super.setVolume(v1);
    }

    @Override
    public int prepare(String url, @NonNull MediaType mediaType) {
        return super.startVodPlay(url, mediaType);
    }

    @Override
    public void seekTo(int v1) {
        super.seekTo(v1);
    }

    public void setMute2(boolean mute) {
        super.setMute(mute);
    }

    @Override
    public void setPlaybackRate(float rate) {
        super.setPlaybackRate(rate);
    }

    @Override
    public void setSpeed(int v1) {
        // The int argument is forwarded as the base start time.
        super.setStartTime(v1);
    }

    @Override
    public int setDataSource(String url, MediaType mediaType) {
        return super.prepare(url, mediaType);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void resume() {
        super.resume();
    }
}
