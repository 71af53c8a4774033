/*
 * Constant-only singleton holding the two play mode codes and a storage channel name, with the
 * channel name read through a static getter.
 */
package com.meituan.ai.speech.tts.base.environment;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class TTSConstants {

    @NotNull
    private static final String CIP_STORAGE_CHANNEL = "ai_speech_sdk_fusetts";

    public static final int PLAY_PCM = 1;
    public static final int PLAY_MEDIA = 2;

    @NotNull
    public static final TTSConstants INSTANCE;

    @NotNull
    public static final String getCIP_STORAGE_CHANNEL() {
        return CIP_STORAGE_CHANNEL;
    }

    // Annotation holder for getCIP_STORAGE_CHANNEL
    @JvmStatic
    public static void getCIP_STORAGE_CHANNEL$annotations() {
    }

    private TTSConstants() {
    }

    static {
        // INSTANCE is built once at class load, and the private constructor prevents any other
        // instance.
        INSTANCE = new TTSConstants();
    }
}
