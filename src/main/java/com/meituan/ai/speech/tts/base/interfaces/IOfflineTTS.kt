package com.meituan.ai.speech.tts.base.interfaces

import android.content.Context
import com.meituan.ai.speech.tts.base.synth.Synthesizer

/**
 * Offline (embedded engine) synthesis component, registered in ServiceLoader under
 * "fuse_tts_offline".
 */
interface IOfflineTTS {
    /**
     * True once the engine's native library is loaded.
     */
    val isSoLoadSuccess: Boolean?

    /**
     * True once the engine is initialised and can synthesise.
     */
    val isEngineCanSynthesis: Boolean?

    fun initOfflineEngine(
        context: Context,
        cacheAssetsPath: MutableList<String>?,
        offlineAssetsPath: MutableList<String>?,
        enabledInitNativeHandle: Boolean,
        onSuccess: () -> Unit,
        onFailed: (errorCode: Int, message: String) -> Unit
    )

    fun createSynthesizer(): Synthesizer?

    /**
     * Whether the voice model for voiceName is installed on the device.
     */
    fun localVoiceExist(voiceName: String?): Boolean

    fun release()
}
