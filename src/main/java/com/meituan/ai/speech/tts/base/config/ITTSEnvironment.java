/*
 * Abstract source of an app id and a UUID, whose ttsInitConfig returns a fresh default
 * TTSInitConfig unless a subclass overrides it.
 */
package com.meituan.ai.speech.tts.base.config;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public abstract class ITTSEnvironment {

    @NotNull
    public TTSInitConfig ttsInitConfig() {
        return new TTSInitConfig();
    }

    public abstract int getAppId();

    @NotNull
    public abstract String getUUID();

}
