/*
 * Public callback interface with one method for each lifecycle event of a synthesis task. Every
 * method receives the ActualSynthesisConfig of the task concerned, so a single implementation can
 * tell tasks apart.
 */
package com.meituan.ai.speech.fusetts.taskmanager

import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig

interface SynthesisTaskCallback {
    fun onTaskStart(config: ActualSynthesisConfig)
    /**
     * Errors and warnings share the same shape: a numeric code plus a text message.
     */
    fun onTaskError(config: ActualSynthesisConfig, errorCode: Int, message: String)
    fun onTaskWarning(config: ActualSynthesisConfig, errorCode: Int, message: String)
    fun onTaskPause(config: ActualSynthesisConfig)
    fun onTaskComplete(config: ActualSynthesisConfig, isInterrupted: Boolean)
    fun onTaskResume(config: ActualSynthesisConfig)
    fun onTaskStop(config: ActualSynthesisConfig)
    /**
     * audioData is nullable, so implementations must handle a call that carries only progressMs.
     */
    fun onAudioData(config: ActualSynthesisConfig, audioData: ByteArray?, progressMs: Int)
    fun onTaskReady(config: ActualSynthesisConfig)
    fun onTaskRetry(config: ActualSynthesisConfig, tryCount: Int, message: String)
    fun onTaskCancel(config: ActualSynthesisConfig)
    fun onTaskFinish(config: ActualSynthesisConfig)
    fun onTaskSkip(config: ActualSynthesisConfig)
}
