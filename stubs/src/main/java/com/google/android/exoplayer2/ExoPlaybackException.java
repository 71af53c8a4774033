// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): a playback error.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
