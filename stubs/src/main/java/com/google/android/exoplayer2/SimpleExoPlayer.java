// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): a player built on android.media.MediaPlayer. It plays
// the media source's URI and reports state changes (buffering, ready, ended) and errors to its listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the media source's URI through android.media.MediaPlayer instead of ExoPlayer's renderers;
 * prepare drops any earlier MediaPlayer, and callbacks from a dropped one are ignored.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long pendingSeek;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) {
                return;
            }
            if (pendingSeek > 0) {
                p.seekTo((int) pendingSeek);
                pendingSeek = 0;
            }
            if (playWhenReady) {
                p.start();
            }
            setState(STATE_READY);
        });
        mp.setOnCompletionListener(p -> {
            if (p == mediaPlayer) {
                setState(STATE_ENDED);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) {
                fail("MediaPlayer error " + what + "/" + extra);
            }
            return true;
        });
        try {
            mp.setDataSource(context, mediaSource.getUri());
            setState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        // Unlike ExoPlayer, a change of playWhenReady before the player is ready notifies no
        // listener here.
        if (mediaPlayer == null || state != STATE_READY) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (changed) {
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
        } else {
            pendingSeek = positionMs;
        }
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeek;
    }

    public long getDuration() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            return mediaPlayer.getDuration();
        }
        // ExoPlayer gives C.TIME_UNSET for an unknown duration; this stub gives 0.
        return 0;
    }

    public void release() {
        releasePlayer();
        listeners.clear();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.release();
        }
        state = STATE_IDLE;
    }

    /**
     * The player is left idle with no onPlayerStateChanged call, where ExoPlayer also reports the
     * idle state.
     */
    private void fail(String message) {
        releasePlayer();
        ExoPlaybackException error = new ExoPlaybackException(message);
        for (EventListener l : listeners) {
            l.onPlayerError(error);
        }
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
