package com.meituan.like.android.im.manager;

import static org.junit.Assert.assertSame;

import com.meituan.ai.speech.tts.base.environment.TTSContext;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the consent's accept path does (AppStart), and waits until its async init tasks have set up speech:
 * AsrInit registers the shared recognizer, then FuseTTSInitTask (queued after it) gives the TTS SDK the app's context.
 */
public final class SpeechAppStart {

    private SpeechAppStart() {
    }

    public static MainApplication start() throws Exception {
        MainApplication app = AppStart.start();
        for (int i = 0; i < 3000 && TTSContext.INSTANCE.getContext() != app; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertSame("speech init tasks ran", app, TTSContext.INSTANCE.getContext());
        return app;
    }
}
