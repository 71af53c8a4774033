package com.meituan.ai.speech.fusetts.callback

import androidx.annotation.Keep

/**
 * 语音合成回调接口
 * 用于监听语音合成过程中的事件
 */
@Keep
interface TTSCallback {
    /**
     * TTS 事件回调。
     *
     * @param event 当前回传的 TTS 事件对象。
     */
    fun onEvent(event: TtsEvent)
}
