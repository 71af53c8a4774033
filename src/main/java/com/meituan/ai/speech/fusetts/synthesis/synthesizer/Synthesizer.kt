/*
 * Contract for a synthesis backend: startSynthesis begins work for one config, stopSynthesis stops
 * it; its config may be null.
 */
package com.meituan.ai.speech.fusetts.synthesis.synthesizer

import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig

interface Synthesizer {
    /**
     * 开始合成
     */
    fun startSynthesis(config:ActualSynthesisConfig)

    /**
     * 停止合成
     */
    fun stopSynthesis(config: ActualSynthesisConfig?)


}
