package com.meituan.ai.speech.tts.data

/**
 * Callback interface for TTS cache operations
 */
interface CacheCallback {
    /**
     * A chunk of voice data has arrived for the task
     */
    fun onChunk(task: SynthesisTask, data: ByteArray)

    /**
     * Requesting voice data for the task failed
     */
    fun onError(task: SynthesisTask, errorCode: Int, errorMessage: String?)

    /**
     * All voice data of the task has been fetched
     */
    fun onComplete(task: SynthesisTask)
}
