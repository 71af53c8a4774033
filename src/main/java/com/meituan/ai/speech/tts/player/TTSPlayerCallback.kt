package com.meituan.ai.speech.tts.player

/**
 * Playback events of TTSPlayer for its user.
 */
interface TTSPlayerCallback {
    fun onReady()

    fun onStart()

    fun onBuffer()

    fun onPause()

    fun onStop()

    fun onEnd()

    fun onFailed(code: Int, message: String)
}
