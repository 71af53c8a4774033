package com.meituan.ai.speech.tts.base.synth

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig

/**
 * Receives the voice data of one synthesis, slice by slice.
 */
interface IDataSynthesisListener {
    fun dataSynthesisStart(ttsActualSynConfig: TTSActualSynConfig)

    /**
     * @param serialNumber index of the slice, 0 for the first
     */
    fun dataSynthesisReceiveData(ttsActualSynConfig: TTSActualSynConfig, sliceData: ByteArray?, serialNumber: Int)

    /**
     * @param isSynEnd true when all data was received, false when synthesis was cut short
     */
    fun dataSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig, isSynEnd: Boolean)

    fun dataSynthesisFail(ttsActualSynConfig: TTSActualSynConfig, errorCode: Int, message: String)
}
