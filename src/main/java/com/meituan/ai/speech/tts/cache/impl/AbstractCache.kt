/*
 * Turns a SpeechTask into per-segment synthesis requests and routes their results back to subclass
 * hooks. fetch hands its work to the subclass's execute, which creates and registers one
 * VoiceDataFetcher. That fetcher then gets one SynthesisTask per text segment. Each task's
 * callback forwards finished request data, audio chunks and errors, tagged with segmentId, textId
 * and index. releaseFetchers cancels every fetcher registered so far.
 */
package com.meituan.ai.speech.tts.cache.impl

import com.meituan.ai.speech.tts.SpeechTask
import com.meituan.ai.speech.tts.cache.CacheListener
import com.meituan.ai.speech.tts.data.CacheCallback
import com.meituan.ai.speech.tts.data.RequestData
import com.meituan.ai.speech.tts.data.SynthesisTask
import com.meituan.ai.speech.tts.data.impl.VoiceDataFetcher

/**
 * 长文本分段合成缓存
 */
abstract class AbstractCache {

    /**
     *监听器
     */
    private  var listener: CacheListener? = null

    /**
     * Fetchers are added but never removed, so releaseFetchers reaches each one created by any
     * earlier fetch.
     */
    private val fetcherList by lazy { mutableListOf<VoiceDataFetcher>() }

    fun setListener(listener: CacheListener?) {
        this.listener=listener
    }

    fun getListener(): CacheListener? {
        return listener
    }
    fun releaseFetchers() {
        synchronized(fetcherList) {
            fetcherList.forEach { fetcher ->
                run {
                    fetcher.cancel()
                }
            }
        }
    }


    /**
     * index comes from the segment's own TextSegment.index, not from a counter kept here.
     */
    abstract fun onRequestData(segmentId:String,textId:String, index: Int, data: List<RequestData>)


    abstract fun onAudioData(segmentId:String,textId:String, index: Int, data: ByteArray)

    abstract fun onError(segmentId:String, errorCode: Int, errorMsg: String?)
    /**
     * 提交合成任务
     */
    open fun fetch(task: SpeechTask) {
        // The whole fetcher setup and submission loop runs inside execute, so fetch itself may
        // return before any segment is requested.
        this.execute(Runnable {
            val fetcher = VoiceDataFetcher()
            // Registered before any segment is submitted.
            synchronized(fetcherList) { fetcherList.add(fetcher) }
            task.texts.forEach { segment ->
                run {
                    val synthesisTask = SynthesisTask()
                    synthesisTask.appKey = task.secretKey
                    synthesisTask.segmentId = task.segmentId
                    synthesisTask.text=segment
                    synthesisTask.config = task.config
                    synthesisTask.cacheCallback = object : CacheCallback {
                        override fun onComplete(task: SynthesisTask) {
                            this@AbstractCache.onRequestData(task.segmentId,task.text.textId, task.text.index,task.requests)
                        }

                        override fun onChunk(task: SynthesisTask, data: ByteArray) {
                            this@AbstractCache.onAudioData(task.segmentId,task.text.textId, task.text.index, data)
                        }

                        override fun onError(task: SynthesisTask, errorCode: Int, errorMsg: String?) {
                            this@AbstractCache.onError(task.segmentId, errorCode, errorMsg)
                        }
                    }
                    fetcher.fetch(synthesisTask)
                }
            }
        })
    }

    abstract fun execute(runnable: Runnable)
}
