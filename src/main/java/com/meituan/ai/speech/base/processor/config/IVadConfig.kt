package com.meituan.ai.speech.base.processor.config

/**
 * 本地 VAD 配置
 */
interface IVadConfig {
    /** 头部静音超时，单位 ms */
    fun headSilenceTime(): Int

    /** 尾部静音超时，单位 ms */
    fun tailSilenceTime(): Int
}
