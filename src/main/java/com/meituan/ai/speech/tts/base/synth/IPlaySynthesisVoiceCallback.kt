package com.meituan.ai.speech.tts.base.synth

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig

/**
 * A synthesis listener that plays the data: told when enough data is there to start playing.
 */
interface IPlaySynthesisVoiceCallback : IDataSynthesisListener {
    fun onVoiceDataReady(ttsActualSynConfig: TTSActualSynConfig)
}
