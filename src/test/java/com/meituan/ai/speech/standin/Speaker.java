package com.meituan.ai.speech.standin;

import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/**
 * The device's speaker for the speech tests: what the app's AudioTracks play between listen() and close(), and the
 * text that the stand-in's voice codec reads from it.
 */
public final class Speaker {
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    public void listen() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    public void close() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    public byte[] played() {
        synchronized (played) {
            return played.toByteArray();
        }
    }

    public String heard() {
        byte[] audio = played();
        return VoiceCodec.decode(audio, audio.length);
    }
}
