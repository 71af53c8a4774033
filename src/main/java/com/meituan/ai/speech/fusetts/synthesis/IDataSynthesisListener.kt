package com.meituan.ai.speech.fusetts.synthesis

/**
 * Receives the voice data of one synthesis of the new fuse TTS layer, slice by slice.
 */
interface IDataSynthesisListener {
    fun dataSynthesisStart(ttsActualSynConfig: ActualSynthesisConfig)

    /**
     * @param index index of the slice, 0 for the first
     */
    fun dataSynthesisReceiveData(ttsActualSynConfig: ActualSynthesisConfig, data: ByteArray?, index: Int)

    /**
     * @param isFinal true when all data was received, false when synthesis was cut short
     */
    fun dataSynthesisComplete(ttsActualSynConfig: ActualSynthesisConfig, isFinal: Boolean)

    fun dataSynthesisFail(ttsActualSynConfig: ActualSynthesisConfig, code: Int, message: String)
}
