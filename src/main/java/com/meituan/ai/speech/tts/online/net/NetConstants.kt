package com.meituan.ai.speech.tts.online.net

/**
 * Addresses of the online TTS service. The host is a setting: the app or a test points it at the
 * server to use before the first synthesis.
 */
object NetConstants {
    @JvmStatic
    var baseTTSUrl: String = "https://speech.example"
}
