/*
 * Builds event maps and hands them to the base reporter under one fixed page id. Calls from the JS
 * side take the app key as an argument. Player and callback events read the app key and session id
 * from TtsGlobalConfig when they are called, so they report whatever that config holds at that
 * moment. Every event except reportCallMethod goes through reportEvent, which stamps the SDK
 * version onto the map.
 */
package com.meituan.ai.speech.tts.log

import com.meituan.ai.speech.base.log.LingxiBaseReport
import com.meituan.ai.speech.tts.constant.TtsGlobalConfig

object TtsReporter {

    @JvmStatic
    fun reportInit(appKey: String, secretKey: String) {
        // Each call builds a fresh map, so reports never share state.
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = appKey
        reportEvent("b_smartassistant_ai_speech_sdk_tts_knb_call_init_mc", valueMap)
    }

    @JvmStatic
    fun reportPlay(appKey: String, secretKey: String, text: String) {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = appKey
        // The full text to synthesize is sent as is, with no trimming or length limit here.
        valueMap["sdk_tts_synthesis_text"] = text
        reportEvent("b_smartassistant_ai_speech_sdk_tts_knb_call_play_mc", valueMap)
    }

    @JvmStatic
    fun reportPlayWithParams(
        appKey: String,
        secretKey: String,
        text: String,
        voiceName: String,
        speed: Int,
        volume: Int,
        sampleRate: Int,
        audioFormat: String
    ) {

        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = appKey

        valueMap["sdk_tts_synthesis_text"] = text
        valueMap["sdk_tts_voice_name"] = voiceName
        valueMap["sdk_tts_voice_speed"] = speed
        valueMap["sdk_tts_voice_volume"] = volume
        valueMap["sdk_tts_sample_rate"] = sampleRate
        valueMap["sdk_tts_voice_audio_format"] = audioFormat

        // This uses the same event id as reportPlay, so both kinds of play arrive as one event,
        // and this one carries the extra voice settings.
        reportEvent("b_smartassistant_ai_speech_sdk_tts_knb_call_play_mc", valueMap)
    }

    @JvmStatic
    fun reportResume(appKey: String) {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = appKey
        reportEvent("b_smartassistant_ai_speech_sdk_tts_knb_call_resume_mc", valueMap)
    }

    @JvmStatic
    fun reportStop(appKey: String) {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = appKey
        reportEvent("b_smartassistant_ai_speech_sdk_tts_knb_call_stop_mc", valueMap)
    }

    @JvmStatic
    fun reportPlayerPause() {
        val valueMap = mutableMapOf<String, Any>()
        // Read at call time, so a session that changed after playback began is reported under the
        // new id.
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_call_pause_mc", valueMap)
    }

    @JvmStatic
    fun reportPlayerResume() {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_call_resume_mc", valueMap)
    }

    @JvmStatic
    fun reportBufferCallback() {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_callback_buffer_mc", valueMap)
    }

    @JvmStatic
    fun reportEndCallback() {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_callback_end_mc", valueMap)
    }

    @JvmStatic
    fun reportFailCallback(code: Int, msg: String?) {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        valueMap["sdk_error_code"] = code
        // Map values are non-null Any, so a null message is sent as an empty string.
        valueMap["sdk_error_msg"] = msg ?: ""
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_callback_fail_mc", valueMap)
    }

    @JvmStatic
    fun reportPauseCallback() {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_callback_pause_mc", valueMap)
    }

    @JvmStatic
    fun reportStartCallback() {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_callback_start_mc", valueMap)
    }

    @JvmStatic
    fun reportStopCallback() {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        valueMap["session_id"] = TtsGlobalConfig.sessionId
        reportEvent("b_smartassistant_ai_speech_sdk_tts_player_callback_stop_mc", valueMap)
    }

    fun reportEvent(op: String, valueMap: MutableMap<String, Any>) {
        // Added to the caller's map in place, overwriting any value already under this key.
        valueMap["speech_sdk_version"] = "1.0.22.4"
        // All events share this page id, and only op tells them apart.
        LingxiBaseReport.mcEventReport("c_smartassistant_ai_speech_sdk_tts", op, valueMap)
    }

    @JvmStatic
    fun reportTranslateFail(segmentId: String, code: Int, errorMessage: String) {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        // Session is the segment id passed in, not TtsGlobalConfig.sessionId.
        valueMap["session_id"] = segmentId
        valueMap["sdk_error_code"] = code
        valueMap["sdk_error_msg"] = errorMessage
        reportEvent("b_smartassistant_ai_speech_sdk_tts_voice_callback_translate_fail_mc", valueMap)
    }

    @JvmStatic
    fun reportTranslateSuccess(segmentId: String, status: Int, packetSize: Int, packetIndex: Int) {
        val valueMap = mutableMapOf<String, Any>()
        valueMap["speech_app_key"] = TtsGlobalConfig.appKey
        // segmentId replaces the global session id here as well, the same as in
        // reportTranslateFail.
        valueMap["session_id"] = segmentId
        valueMap["sdk_packet_size"] = packetSize
        valueMap["sdk_packet_index"] = packetIndex
        // status is passed through unchanged, and its meaning comes from the caller.
        valueMap["sdk_tts_synthesis_status"] = status
        reportEvent("b_smartassistant_ai_speech_sdk_tts_voice_callback_translate_success_mc", valueMap)
    }

    @JvmStatic
    fun reportCallMethod(name: String?) {
        // Bypasses reportEvent and its map: the version string is passed separately, and name may
        // be null.
        LingxiBaseReport.callMethod(
            "c_smartassistant_ai_speech_sdk_tts", "1.0.22.4",
            TtsGlobalConfig.appKey, TtsGlobalConfig.sessionId, name
        )
    }
}
