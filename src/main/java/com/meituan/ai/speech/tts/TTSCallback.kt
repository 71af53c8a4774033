package com.meituan.ai.speech.tts

/**
 * The user's callback for synthesis-only tasks of the online TTS SDK.
 */
interface TTSCallback {
    fun failed(utteranceId: String?, errorCode: Int, message: String?)

    /**
     * @param status synthesis status of this packet
     * @param bytes the audio of this packet
     */
    fun success(utteranceId: String?, status: Int, bytes: ByteArray)
}
