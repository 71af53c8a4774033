package com.meituan.ai.speech.tts.cache

import com.meituan.ai.speech.tts.SpeechTask

/**
 * 流合成中分段合成状态
 */
interface CacheListener {
    /**
     * 缓存数据就绪，可以读取
     * wasLoading 是否是从加载状态转换
     */
    fun onReady(task: SpeechTask, wasLoading: Boolean)

    /**
     * 出现异常
     */
    fun onError(task: SpeechTask, errorCode: Int, message: String?)
}
