/*
 * Forwards speech-engine events to two listeners that the app may set: playback events go to a
 * TTSPlayerCallback and synthesis results go to a TTSCallback. Every handler except onPlayReady
 * first reports the event through TtsReporter, so the event is still reported when no listener is
 * set. Each handler reads the listener field once into a local variable, so the same reference is
 * both null-checked and called even if a setter runs in between. onSynthesiseSuccess also counts
 * the chunks of each utterance so that only some of them are reported.
 */
package com.meituan.ai.speech.tts.custom;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.tts.TTSCallback;
import com.meituan.ai.speech.tts.log.TtsReporter;
import com.meituan.ai.speech.tts.player.TTSPlayerCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class CustomTtsCallback implements ICustomTtsCallback {

    private TTSCallback userTtsCallback;
    private TTSPlayerCallback userTtsPlayerCallback;

    /**
     * Id of the utterance whose chunks were last counted. It starts empty, and empty ids never
     * enter the counting branch, so the first non-empty id always counts as new.
     */
    private String currentSegmentId = "";

    /**
     * Zero-based number of the current chunk within currentSegmentId. The initial -1 is never
     * reported, because the first counted chunk resets it to 0.
     */
    private int textSynthesiseSuccessIndex = -1;

    @Override
    public void onPlayBuffer() {
        TtsReporter.reportBufferCallback();
        TTSPlayerCallback ttsPlayerCallback = userTtsPlayerCallback;
        if (ttsPlayerCallback != null) {
            ttsPlayerCallback.onBuffer();
        }
    }

    @Override
    public void onPlayEnd() {
        TtsReporter.reportEndCallback();
        TTSPlayerCallback ttsPlayerCallback = userTtsPlayerCallback;
        if (ttsPlayerCallback != null) {
            ttsPlayerCallback.onEnd();
        }
    }

    @Override
    public void onPlayFailed(int errorCode, String message) {
        TtsReporter.reportFailCallback(errorCode, message);
        TTSPlayerCallback ttsPlayerCallback = userTtsPlayerCallback;
        if (ttsPlayerCallback != null) {
            ttsPlayerCallback.onFailed(errorCode, message);
        }
    }

    @Override
    public void onPlayPause() {
        TtsReporter.reportPauseCallback();
        TTSPlayerCallback ttsPlayerCallback = userTtsPlayerCallback;
        if (ttsPlayerCallback != null) {
            ttsPlayerCallback.onPause();
        }
    }

    @Override
    public void onPlayReady() {
        TTSPlayerCallback ttsPlayerCallback = userTtsPlayerCallback;
        if (ttsPlayerCallback != null) {
            ttsPlayerCallback.onReady();
        }
    }

    @Override
    public void onPlayStart() {
        TtsReporter.reportStartCallback();
        TTSPlayerCallback ttsPlayerCallback = userTtsPlayerCallback;
        if (ttsPlayerCallback != null) {
            ttsPlayerCallback.onStart();
        }
    }

    @Override
    public void onPlayStop() {
        TtsReporter.reportStopCallback();
        TTSPlayerCallback ttsPlayerCallback = userTtsPlayerCallback;
        if (ttsPlayerCallback != null) {
            ttsPlayerCallback.onStop();
        }
    }

    @Override
    public void onSynthesiseFailed(String utteranceId, int errorCode, String message) {
        TtsReporter.reportTranslateFail(utteranceId, errorCode, message);
        TTSCallback ttsCallback = userTtsCallback;
        if (ttsCallback != null) {
            ttsCallback.failed(utteranceId, errorCode, message);
        }
    }

    @Override
    public void onSynthesiseSuccess(String utteranceId, int status, @NotNull byte[] bytes) {
        // A null or empty utteranceId skips counting and reporting, but the chunk is still passed
        // to the listener below.
        if (!TextUtils.isEmpty(utteranceId)){
            // The counter restarts whenever the id changes. For ids a,a,a,b it goes 0,1,2,0.
            // Interleaved ids a,b,a give 0,0,0, so every one of those chunks is reported.
            if (!utteranceId.equals(currentSegmentId)){
                textSynthesiseSuccessIndex = 0;
            }else{
                textSynthesiseSuccessIndex ++ ;
            }
            currentSegmentId = utteranceId;
            // report the last chunk and every 20th chunk of a segment
            if (status == -2 || textSynthesiseSuccessIndex % 20 == 0) {
                TtsReporter.reportTranslateSuccess(utteranceId, status, bytes.length, textSynthesiseSuccessIndex);
            }
        }
        // The listener gets every chunk, whether or not it was reported above.
        TTSCallback ttsCallback = userTtsCallback;
        if (ttsCallback != null) {
            ttsCallback.success(utteranceId, status, bytes);
        }
    }

    /**
     * Replaces any earlier listener, and null stops forwarding. The same holds for
     * setUserTtsPlayerCallback.
     */
    public final void setUserTtsCallback(@Nullable TTSCallback ttsCallback) {
        userTtsCallback = ttsCallback;
    }

    public final void setUserTtsPlayerCallback(@Nullable TTSPlayerCallback playerCallback) {
        userTtsPlayerCallback = playerCallback;
    }
}
