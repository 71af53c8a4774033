/*
 * Declares the public text-to-speech facade. Callers take the one shared instance and initialize
 * it, optionally initialize the offline engine, and then drive playback with start, pause, resume,
 * stop and release.
 */
package com.meituan.ai.speech.fusetts

import android.content.Context
import com.meituan.ai.speech.fusetts.manager.DataManager
import com.meituan.ai.speech.tts.base.config.ITTSEnvironment
import com.meituan.ai.speech.tts.base.config.TTSSynthesisConfig
import com.meituan.ai.speech.tts.base.event.TTSCallback

abstract class TTSManager {

    companion object {
        /**
         * Created on first access through Kotlin's default synchronized lazy, so every caller gets
         * the same TTSManagerImpl.
         */
        val instance: TTSManager by lazy { TTSManagerImpl() }
    }

    /**
     * Exposes the data store that the implementation uses to decide whether initialization
     * succeeded and to keep the configuration of the current task.
     */
    abstract val dataManager: DataManager

    /**
     * 初始化离线引擎
     */
    abstract fun initOfflineEngine(
        context: Context,
        cacheAssetsPath: MutableList<String>?,
        offlineAssetsPath: MutableList<String>?,
        enabledInitNativeHandle: Boolean,
        onSuccess:() -> Unit,
        onFailed: (errorCode: Int, message: String) -> Unit
    )

    /**
     * 初始化播报SDK
     */
    abstract fun initTTSManager(context: Context, ttsEnvironment: ITTSEnvironment, callback: TTSCallback?)

    /**
     * 暂停播放
     */
    abstract fun pause()

    /**
     * 释放播报资源
     */
    abstract fun release()

    /**
     * 继续播放
     */
    abstract fun resume()

    /**
     * 开始播报
     * @param text 合成文本
     * @param config 合成配置
     * @param callback 监听合成状态
     */
    abstract fun start(
        text: String,
        config: TTSSynthesisConfig, callback: TTSCallback?
    )

    /**
     * 停止播报
     */
    abstract fun stop()
}
