package com.meituan.ai.speech.tts.base.synth

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig

/**
 * Synthesis and playback events of one task, sent by the players to the task manager.
 */
interface ITaskPlaySynthesisCallback {
    fun onTaskStart(ttsActualSynConfig: TTSActualSynConfig)

    fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig)

    fun onDataReceived(ttsActualSynConfig: TTSActualSynConfig, bytes: ByteArray?, pkgIndex: Int)

    fun onSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig)

    fun onSynthesisFailed(ttsActualSynConfig: TTSActualSynConfig, errorCode: Int, errorMsg: String)

    fun onPlayReady(ttsActualSynConfig: TTSActualSynConfig)

    fun onPlayBuffer(ttsActualSynConfig: TTSActualSynConfig)

    fun onPlayStart(ttsActualSynConfig: TTSActualSynConfig)

    fun onPlayCompleted(ttsActualSynConfig: TTSActualSynConfig)

    fun onPlayPaused(ttsActualSynConfig: TTSActualSynConfig)

    fun onPlayFailed(ttsActualSynConfig: TTSActualSynConfig, errorCode: Int, errorMsg: String)

    /**
     * @param isStopAudioTrack true when a playing AudioTrack was stopped
     */
    fun onPlayStopped(ttsActualSynConfig: TTSActualSynConfig, isStopAudioTrack: Boolean)

    /**
     * Playback failed in a fuse mode: the task restarts in the other synthesis mode.
     */
    fun onTryRestart(ttsActualSynConfig: TTSActualSynConfig, errorCode: Int, errorMsg: String)
}
