package com.meituan.ai.speech.tts.online

import androidx.annotation.Keep
import com.meituan.ai.speech.tts.base.interfaces.IOnlineTTS
import com.meituan.ai.speech.tts.base.synth.Synthesizer
import com.meituan.ai.speech.tts.online.synth.HttpSynthesizer

/**
 * The online synthesis component, found through ServiceLoader under "fuse_tts_online".
 */
@Keep
class OnlineTTSManager : IOnlineTTS {

    override fun createSynthesizer(): Synthesizer? {
        return HttpSynthesizer()
    }
}
