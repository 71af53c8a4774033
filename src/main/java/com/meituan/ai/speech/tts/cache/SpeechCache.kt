package com.meituan.ai.speech.tts.cache

import com.meituan.ai.speech.tts.SpeechTask
import com.meituan.ai.speech.tts.data.RequestData

/**
 * The audio cache of the online TTS SDK: a stream for the task being played and a fetch cache
 * for synthesis-only tasks, read by segment id.
 */
interface SpeechCache {
    fun setCallback(callback: CacheListener)

    fun release()

    /**
     * True while a play stream is running.
     */
    fun isAvailable(): Boolean

    fun getRequestDatas(segmentId: String): Array<List<RequestData>?>?

    /**
     * Reads audio of the play stream; negative values mean no data, unavailable or another segment.
     */
    fun readAudio(segmentId: String, audio: ByteArray): Int

    /**
     * Reads audio of a synthesis-only task.
     */
    fun peekAudio(segmentId: String, audio: ByteArray): Int

    fun executeStream(task: SpeechTask)

    fun executeFetch(task: SpeechTask)
}
