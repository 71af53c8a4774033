package com.sankuai.xm.base.voicemail;

import android.media.MediaPlayer;

/**
 * Hears the playback of a voice message.
 */
public interface IAudioPlayListener {
    void onPrepared(MediaPlayer mp);

    void onCompletion(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);
}
