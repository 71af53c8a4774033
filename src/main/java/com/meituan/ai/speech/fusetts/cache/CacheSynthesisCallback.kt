package com.meituan.ai.speech.fusetts.cache

import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import java.io.IOException

/**
 * 缓存管理器接收合成事件的回调接口。
 *
 * 定义 started/data/error 三类回调。
 *
 */
internal interface CacheSynthesisCallback {
    /** 缓存侧接管到合成开始事件。 */
    fun onStart(actualSynConfig: ActualSynthesisConfig)

    /** 缓存侧接管到音频数据事件。 */
    @Throws(IOException::class)
    fun onAudioData(actualSynConfig: ActualSynthesisConfig, data: ByteArray)

    /** 缓存侧接管到合成失败事件。 */
    fun onError(actualSynConfig: ActualSynthesisConfig, errCode: Int, errMsg: String)

}
