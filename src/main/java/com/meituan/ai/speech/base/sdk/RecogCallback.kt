package com.meituan.ai.speech.base.sdk

import com.meituan.ai.speech.base.net.data.RecogResult

/**
 * Events of one recognition session, keyed by its session id.
 */
interface RecogCallback {
    fun start(sessionId: String)

    /**
     * 音量，单位 dB
     */
    fun onVoiceDBSize(db: Double)

    /**
     * 临时（中间）识别结果
     */
    fun tempResult(sessionId: String, result: RecogResult)

    /**
     * 录音时长超过 AsrConfig.recordSoundMaxTime
     */
    fun onOvertimeClose(sessionId: String)

    fun failed(sessionId: String, code: Int, message: String)

    fun success(sessionId: String, result: RecogResult)
}
