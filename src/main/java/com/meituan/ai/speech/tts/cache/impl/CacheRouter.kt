/*
 * Routes speech cache calls to two backends: a streaming PlayVoiceCache that each executeStream
 * call replaces, and a VoiceCache created lazily and shared by every later executeFetch call.
 * readAudio, getRequestDatas and isAvailable go to the stream cache, and peekAudio goes to the
 * fetch cache. When the backend a call needs has not been created, that call returns
 * READ_UNAVAILABLE, null or false. setCallback must come before the execute call that creates a
 * backend, because the listener is only handed over at creation.
 */
package com.meituan.ai.speech.tts.cache.impl

import com.meituan.ai.speech.tts.SpeechTask
import com.meituan.ai.speech.tts.cache.CacheListener
import com.meituan.ai.speech.tts.cache.SpeechCache
import com.meituan.ai.speech.tts.data.RequestData

class CacheRouter : SpeechCache {
    companion object {
        /**
         * These negative read results stay apart from real read results, which are byte counts of
         * zero or more.
         */
        const val READ_NO_DATA = -1
        const val READ_UNAVAILABLE = -2
        const val READ_SEGMENT_MISMATCH = -3
    }

    private var callback: CacheListener? = null
    private var streamCache: PlayVoiceCache? = null
    private var voiceCache: VoiceCache? = null

    override fun setCallback(callback: CacheListener) {
        this.callback = callback
    }

    override fun release() {
        streamCache?.reset()
        streamCache = null
    }

    override fun isAvailable(): Boolean {
        streamCache?.apply {
            synchronized(this) {
                return streamCache?.isAvailable() ?: false
            }
        }
        return false
    }

    override fun getRequestDatas(segmentId: String): Array<List<RequestData>?>? =
            streamCache?.getRequestDatas()

    override fun readAudio(segmentId: String, audio: ByteArray): Int = streamCache?.readAudio(segmentId, audio)
            ?: READ_UNAVAILABLE

    override fun peekAudio(segmentId: String, audio: ByteArray): Int = voiceCache?.readOutput(segmentId, audio)
            ?: READ_UNAVAILABLE

    override fun executeStream(task: SpeechTask) {
        streamCache = PlayVoiceCache()
        streamCache?.setListener(callback)
        streamCache?.apply {
            startTask(task)
        }
    }

    override fun executeFetch(task: SpeechTask) {
        // The fetch cache is built once, so a callback set later never reaches it.
        if (voiceCache == null) {
            voiceCache = VoiceCache()
            voiceCache?.setListener(callback)
        }
        voiceCache?.addTask(task)
    }
}
