/*
 * Declares callbacks for playback state changes and per-segment synthesis results; success carries
 * the sample rate and audio bytes, failure an error code and message.
 */
package com.meituan.ai.speech.tts.custom

import androidx.annotation.Keep

/**
 * 自定义TTS播报回调
 */
@Keep
interface ICustomTtsCallback {
    fun onPlayReady()
    fun onPlayBuffer()
    fun onPlayStart()
    fun onPlayFailed(errorCode: Int, errorMessage: String)
    fun onPlayStop()
    fun onPlayPause()
    fun onPlayEnd()

    fun onSynthesiseSuccess(segmentId: String, sampleRate: Int, data: ByteArray)
    fun onSynthesiseFailed(segmentId: String, errorCode: Int, errorMessage: String)
}
