/*
 * Defines what a segment cache offers callers. It prepares and fetches a SpeechTask, reports
 * through a CacheListener, and returns synthesized audio and request data by segmentId into
 * caller-supplied arrays.
 */
package com.meituan.ai.speech.tts.cache

import com.meituan.ai.speech.tts.SpeechTask
import com.meituan.ai.speech.tts.data.RequestData

interface VoiceCache {
    /**
     * 准备新任务
     */
    fun prepare(task: SpeechTask)

    /**
     * 合成任务
     */
    fun fetch(task: SpeechTask)

    /**
     * 释放缓存
     */
    fun release()

    /**
     * 准备好
     */
    fun isAvailable(): Boolean

    /**
     * 获取合成请求数据
     */
    fun getRequestDatas(segmentId: String): Array<List<RequestData>?>?

    /**
     * 设置监听器
     */
    fun setListener(listener: CacheListener)

    /**
     * 读取合成数据
     *
     */
    fun readAudio(segmentId: String, buffer: ByteArray): Int

    fun peekAudio(segmentId: String, buffer: ByteArray): Int
}
