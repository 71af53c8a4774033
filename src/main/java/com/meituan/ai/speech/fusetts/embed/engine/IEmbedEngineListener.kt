package com.meituan.ai.speech.fusetts.embed.engine

import androidx.annotation.Keep
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import java.io.IOException

/**
 * 本地tts引擎接口
 */
@Keep
interface IEmbedEngineListener {

    /**
     * 引擎合成开始
     */
    @Keep
    fun engineSynthesisStart(config: ActualSynthesisConfig)

    /**
     * 合成数据到达
     */
    @Keep
    fun engineSynthesisReceiveData(
        index: Int,
        data: ByteArray?,
        time: Double,
        isSessionBegin: Boolean
    )

    /**
     * 合成完成
     */
    @Keep
    @Throws(IOException::class)
    fun engineSynthesisComplete(
        config: ActualSynthesisConfig,
        isSessionEnd: Boolean
    )

    /**
     * 合成失败
     */
    @Keep
    fun engineSynthesisFailed(
        config: ActualSynthesisConfig?,
        errorCode: Int,
        message: String
    )

}
