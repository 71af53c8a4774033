/*
 * Holds the string constants for text format, voice and output audio format, plus the fixed set of
 * accepted sample rates that config checks go through.
 */
package com.meituan.ai.speech.tts.constant

import androidx.annotation.Keep

@Keep
object TTSSettings {
    /**
     * 文本类型
     */
    const val TEXT_FORMAT_TEXT = "text"
    const val TEXT_FORMAT_XML = "xml"

    /**
     * 音色
     */
    const val VOICE_NAME_XIAO_MEI = "xiaomei"

    /**
     * 音频类型
     */
    const val OUTPUT_AUDIO_FORMAT_MP3 = "mp3"
    const val OUTPUT_AUDIO_FORMAT_WAV = "wav"
    const val OUTPUT_AUDIO_FORMAT_PCM = "pcm"

    /**
     * Only exact members pass checkSampleRateConfig, so 22050 returns false; getSampleRateList
     * renders them as "[8000, 16000, 24000, 32000, 48000]".
     */
    private val supportSampleRateList = intArrayOf(8000, 16000, 24000, 32000, 48000)
    const val defaultSampleRate = 16000

    fun checkSampleRateConfig(sampleRate: Int): Boolean {
        return supportSampleRateList.contains(sampleRate)
    }

    fun getSampleRateList(): String {
        return supportSampleRateList.asList().toString()
    }

}
