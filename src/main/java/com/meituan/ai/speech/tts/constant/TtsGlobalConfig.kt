/*
 * Process-wide mutable settings; VoiceDataFetcher reads uuid here for every stream request.
 */
package com.meituan.ai.speech.tts.constant

object TtsGlobalConfig {
    var catId = 230
    var sessionId = ""
    var uuid = ""
    var appKey = ""
    var secretKey = ""
}
