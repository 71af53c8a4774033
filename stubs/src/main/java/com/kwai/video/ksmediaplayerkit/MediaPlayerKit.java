// Stand-in for the Kuaishou StreamLake player kit (com.kwai.video.ksmediaplayerkit): the player itself, over
// android.media.MediaPlayer. It reports the kit's events (state changes as 10103, first frame, buffering, seek
// complete) and errors from what MediaPlayer reports.
package com.kwai.video.ksmediaplayerkit;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerDebugInfo;

/**
 * Plays the built data source through android.media.MediaPlayer and passes MediaPlayer's info
 * codes to the event listener unchanged, reports state changes as event 10103, and reports errors
 * as the ERROR state followed by onError; a callback from a MediaPlayer that was already replaced
 * or released is dropped.
 */
class MediaPlayerKit implements IKSMediaPlayer {
    private final Context context;
    private final String dataSource;
    private long seekAtStartMs;
    private MediaPlayer mediaPlayer;
    private volatile boolean prepared;
    private boolean firstAudioSent;
    private long prepareStartMs;
    private long firstFrameCostMs;
    private Surface surface;
    private float left = 1f;
    private float right = 1f;
    private boolean looping;
    private float speed = 1f;
    private OnEventListener eventListener;
    private OnErrorListener errorListener;
    private OnVideoSizeChangedListener sizeListener;

    MediaPlayerKit(Context context, String dataSource, long seekAtStartMs) {
        this.context = context;
        this.dataSource = dataSource;
        this.seekAtStartMs = seekAtStartMs;
    }

    @Override
    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void setOnDownloadListener(KSMediaPlayerDownloadListener listener) {
        // MediaPlayer reports no downloads.
    }

    @Override
    public void setVideoContext(KSMediaPlayerVideoContext videoContext) {
    }

    @Override
    public synchronized void prepareAsync() {
        if (mediaPlayer != null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) {
                return;
            }
            prepared = true;
            if (seekAtStartMs > 0) {
                p.seekTo((int) seekAtStartMs);
                seekAtStartMs = 0;
            }
            setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED);
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (p == mediaPlayer) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && firstFrameCostMs == 0) {
                    firstFrameCostMs = System.currentTimeMillis() - prepareStartMs;
                }
                event(what, extra);
            }
            return true;
        });
        mp.setOnSeekCompleteListener(p -> {
            if (p == mediaPlayer) {
                event(10100, 0);
            }
        });
        mp.setOnCompletionListener(p -> {
            if (p == mediaPlayer) {
                setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED);
            }
        });
        mp.setOnVideoSizeChangedListener((p, width, height) -> {
            if (p == mediaPlayer && sizeListener != null && width > 0 && height > 0) {
                sizeListener.onVideoSizeChanged(width, height, 1, 1);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) {
                fail(extra < 0 ? extra : -what, what, "MediaPlayer error " + what + "/" + extra);
            }
            return true;
        });
        try {
            Uri uri = Uri.parse(dataSource);
            if (TextUtils.isEmpty(uri.getScheme())) {
                mp.setDataSource(dataSource);
            } else {
                mp.setDataSource(context, uri);
            }
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setVolume(left, right);
            mp.setLooping(looping);
            prepareStartMs = System.currentTimeMillis();
            setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ASYNC_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(MediaPlayer.MEDIA_ERROR_IO, 0, String.valueOf(e));
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public synchronized void start() {
        if (!prepared || mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        applySpeed();
        setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING);
        // MediaPlayer tells when video rendering starts; the audio starts with playback.
        if (!firstAudioSent) {
            firstAudioSent = true;
            event(10002, 0);
        }
    }

    @Override
    public synchronized void pause() {
        if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED);
        }
    }

    @Override
    public synchronized void stop() {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.stop();
        }
        prepared = false;
    }

    @Override
    public synchronized void retryPlayback() {
        long position = getCurrentPosition();
        releasePlayer();
        seekAtStartMs = position;
        firstAudioSent = false;
        prepareAsync();
    }

    @Override
    public void releaseAsync(OnPlayerReleaseListener listener) {
        releasePlayer();
        if (listener != null) {
            listener.onPlayerRelease();
        }
    }

    private synchronized void releasePlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            seekAtStartMs = positionMs;
        }
    }

    @Override
    public synchronized long getDuration() {
        return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : seekAtStartMs;
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public synchronized void setVolume(float left, float right) {
        this.left = left;
        this.right = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public synchronized void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (speed == 1f) {
            return;
        }
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception ignored) {
            // The platform player may not change speed for this source.
        }
    }

    @Override
    public synchronized KSMediaPlayerDebugInfo getDebugInfo() {
        KSMediaPlayerDebugInfo info = new KSMediaPlayerDebugInfo();
        info.version = "MediaPlayer";
        if (prepared && mediaPlayer != null) {
            info.width = mediaPlayer.getVideoWidth();
            info.height = mediaPlayer.getVideoHeight();
        }
        info.totalCostFirstScreen = firstFrameCostMs;
        return info;
    }

    private void setState(int newState) {
        event(10103, newState);
    }

    private void event(int what, int extra) {
        OnEventListener l = eventListener;
        if (l != null) {
            l.onEvent(what, extra);
        }
    }

    private void fail(int what, int extra, String msg) {
        prepared = false;
        setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ERROR);
        OnErrorListener l = errorListener;
        if (l != null) {
            l.onError(what, extra, msg);
        }
    }
}
