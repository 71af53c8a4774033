/*
 * Single-method listener through which TTSEvent notifications are delivered.
 */
package com.meituan.ai.speech.tts.base.event;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public interface TTSCallback {

    void onEvent(@NotNull TTSEvent event);
}
