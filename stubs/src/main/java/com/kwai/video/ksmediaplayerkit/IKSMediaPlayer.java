// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): the player contract. The
// stand-in player (KSMediaPlayerBuilder.build) plays through android.media.MediaPlayer.
package com.kwai.video.ksmediaplayerkit;

import android.view.Surface;

import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerDebugInfo;

public interface IKSMediaPlayer {

    /**
     * what: 3 first video frame, 10002 first audio frame, 701/702 buffering start/end, 10100 seek complete,
     * 10103 state change (extra is a KSMediaPlayerConstants state).
     */
    interface OnEventListener {
        void onEvent(int what, int extra);
    }

    interface OnErrorListener {
        void onError(int what, int extra, String errorMsg);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);
    }

    interface OnPlayerReleaseListener {
        void onPlayerRelease();
    }

    void setOnEventListener(OnEventListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnDownloadListener(KSMediaPlayerDownloadListener listener);

    void setVideoContext(KSMediaPlayerVideoContext videoContext);

    void prepareAsync();

    boolean isPrepared();

    void start();

    void pause();

    void stop();

    void retryPlayback();

    void releaseAsync(OnPlayerReleaseListener listener);

    boolean isPlaying();

    void seekTo(long positionMs);

    long getDuration();

    long getCurrentPosition();

    void setSurface(Surface surface);

    void setVolume(float left, float right);

    void setLooping(boolean looping);

    boolean isLooping();

    void setSpeed(float speed);

    KSMediaPlayerDebugInfo getDebugInfo();
}
