package com.meituan.ai.speech.tts.base.interfaces

import com.meituan.ai.speech.tts.base.synth.Synthesizer

/**
 * Online synthesis component, registered in ServiceLoader under "fuse_tts_online".
 */
interface IOnlineTTS {
    /**
     * Returns a synthesizer that requests voice data from the TTS server.
     */
    fun createSynthesizer(): Synthesizer?
}
