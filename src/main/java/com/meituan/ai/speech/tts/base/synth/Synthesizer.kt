package com.meituan.ai.speech.tts.base.synth

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig

/**
 * A synthesis engine. Results go to the config's dataSynthesisListener.
 */
interface Synthesizer {
    fun startSynthesis(ttsActualSynConfig: TTSActualSynConfig)

    fun stopSynthesis(ttsSynthesisAPIConfig: TTSActualSynConfig?)

    fun isCanSynthesis(): Boolean

    fun release()
}
