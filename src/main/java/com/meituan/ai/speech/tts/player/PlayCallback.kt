package com.meituan.ai.speech.tts.player

/**
 * Events of a play task of TTSManager, for TTSPlayer.
 */
interface PlayCallback {
    fun onFailed(segmentId: String?, errorCode: Int, message: String?)

    /**
     * Enough audio of the segment is buffered to play.
     *
     * @param isFirstTask true the first time the segment becomes ready
     */
    fun onData(segmentId: String?, isFirstTask: Boolean)
}
