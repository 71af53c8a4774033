/*
 * Three notifications for cache saving, each keyed by a synthesis config: start, complete carrying
 * the source bytes and allowed to throw IOException, and failed carrying an error code and
 * message.
 */
package com.meituan.ai.speech.tts.base.data.cache;

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface CacheInfoSaveCallback {
    void start(@NotNull TTSActualSynConfig config);

    void complete(@NotNull TTSActualSynConfig config, @NotNull byte[] sourceData) throws IOException;

    void failed(@NotNull TTSActualSynConfig config, int errorCode, @NotNull String errorMessage);
}
