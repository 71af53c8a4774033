/*
 * Holds the synthesis settings that travel with each SpeechTask. speed, volume and sampleRate
 * check values in their setters and throw RuntimeException on a bad one, while the text and audio
 * formats are fixed vals.
 */
package com.meituan.ai.speech.tts

import androidx.annotation.Keep
import com.meituan.ai.speech.tts.constant.TTSSettings

/**
 * config
 *  @property sampleRate 采样率
 *  @property voiceName 发音人
 *  @property textFormat 合成数据格式
 *  @property outputAudioFormat 合成语音格式
 */
@Keep
class TTSConfig {

    var speed: Int = 50
        set(value) :Unit{
            // Only negative values are rejected; 0 and any larger value pass, with no upper bound
            // checked here.
            if (value < 0) {
                throw RuntimeException("语速必须大于0")
            }
            field = value
        }

    var volume: Int = 50
        set(value) :Unit{
            if (value < 0) {
                throw RuntimeException("音量必须大于0")
            }
            field = value
        }

    var sampleRate: Int = 16000
        set(value) :Unit{
            // The allowed rates come from TTSSettings, and the thrown message lists them so the
            // caller sees the valid choices.
            if (!TTSSettings.checkSampleRateConfig(value)) {
                throw RuntimeException("采样率只能限定为：" + TTSSettings.getSampleRateList())
            }
            field = value
        }

    /**
     * 位宽
     */
    var bits: Int = 16

    var voiceName: String = "xiaomei"

    /**
     * 合成数据格式
     */
    val textFormat: String = "text"

    /**
     * 合成语音格式
     */
    val outputAudioFormat: String = "pcm"

    /**
     * 是否流式合成
     */
    var isStream:Boolean=true

    var noAutoStop :Boolean = false


    /**
     * Builds a multi-line summary for logging; isStream and noAutoStop are left out of it.
     */
    override fun toString(): String {
        val format = """
            -----------配置信息-------------------
            发音人=${voiceName}
            语速=${speed}
            音量=${volume}
            采样率=${sampleRate}
            位宽=${bits}
            合成数据格式=${textFormat}
            合成语音格式=${outputAudioFormat}
            -----------END-------------------
        """.trimIndent()

        return format
    }

}
