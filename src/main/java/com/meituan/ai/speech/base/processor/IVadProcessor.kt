package com.meituan.ai.speech.base.processor

import com.meituan.ai.speech.base.net.data.ServerVadInfo
import com.meituan.ai.speech.base.processor.config.IVadConfig

/**
 * Sees the recorded audio of each session before it is sent for recognition.
 */
interface IVadProcessor {
    /**
     * @return the audio to send, or null to drop this slice
     */
    fun process(sessionId: String, data: ShortArray, isLast: Boolean): ShortArray?

    fun onStart(sessionId: String, appKey: String)

    fun onEnd(sessionId: String)

    fun onServerVadResult(sessionId: String, isEnd: Boolean, index: Int, vadInfos: Array<ServerVadInfo>?)

    fun getVadConfig(sessionId: String): IVadConfig?
}
