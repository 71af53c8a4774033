/*
 * Builds event parameter maps for the "smartassistant" statistics channel and queues each one as a
 * model-click write on a single background thread. reportCallbackEvent reads a TtsEvent and its
 * extras directly. The other reporters start from buildEventParams, add their own keys, and then,
 * except for reportModelEvent, go through reportWithConfig and fillConfigParams, which add the
 * synthesis config fields. Every path ends in submit, so the writes happen off the caller's thread
 * and in submission order.
 */
package com.meituan.ai.speech.fusetts.log

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.callback.TtsEvent
import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.android.common.statistics.Statistics
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 报表日志单例
 */
object TtsStatsLogger {

    /**
     * A single worker thread runs the tasks one at a time, in the order they were submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun reportCallbackEvent(sessionId: String?, ttsEvent: TtsEvent) {
        val params: MutableMap<String, Any?> = HashMap()
        params["sdk_tts_event_id"] = ttsEvent.code
        params["speech_sdk_version"] = TTSSdkState.sdkVersionName
        if (sessionId != null) {
            params["session_id"] = sessionId
        }
        params["sdk_error_code"] = ttsEvent.arg
        if (ttsEvent.message != null) {
            params["sdk_error_msg"] = ttsEvent.message
        }
        val extras = ttsEvent.extras
        if (extras != null) {
            val contains = extras!!.containsKey("eventState")
            val eventState = extras["eventState"]
            if (contains && eventState != null) {
                // A Boolean true gives 1; a value of another type, such as the String "true",
                // fails the cast and adds nothing.
                val eventStateObject = eventState as? Boolean
                if (eventStateObject != null) {
                    params["sdk_tts_status_result"] = if (eventStateObject) 1 else 0
                }
            }
            val containsAudioData = extras!!.containsKey("audioPacketData")
            val audioData = extras!!["audioPacketData"]
            if (containsAudioData && audioData != null) {
                // Only the size is sent, not the bytes; a 3200-byte packet gives 3200.
                val audioDataObject = audioData as? ByteArray
                if (audioDataObject != null) {
                    params["sdk_packet_size"] = audioDataObject.size
                }
            }
            val containsEngine = extras!!.containsKey("engineVersion")
            val engine = extras!!["engineVersion"]
            if (containsEngine && engine != null) {
                val engineObject = engine as? String
                if (engineObject != null) {
                    params["sdk_tts_engine_version"] = engineObject
                }
            }
            params["sdk_tts_extra_data"] = extras
        }
        params["speech_sdk_version"] = TTSSdkState.sdkVersionName
        submit("b_smartassistant_ai_speech_sdk_tts_callback_event_mc", params)
    }

    /**
     * The error code is added only when arg is not 0, and the message only when it is also neither
     * null nor empty. For example, arg 0 with message "x" yields only the event id.
     */
    fun buildEventParams(ttsEvent: TtsEvent): MutableMap<String, Any?> {
        val params: MutableMap<String, Any?> = HashMap()
        params["sdk_tts_event_id"] = ttsEvent.code
        if (ttsEvent.arg != 0) {
            params["sdk_error_code"] = ttsEvent.arg
            if (!TextUtils.isEmpty(ttsEvent.message)) {
                params["sdk_error_msg"] = ttsEvent.message
            }
        }
        return params
    }

    /**
     * Always uses the callback event name.
     */
    fun reportWithConfig(ttsActualSynConfig: ActualSynthesisConfig, params: MutableMap<String, Any?>) {
        fillConfigParams(ttsActualSynConfig, "b_smartassistant_ai_speech_sdk_tts_callback_event_mc", params)
    }

    /**
     * Writes the config keys into the caller's map, replacing any same-named key already there
     * (for example, session_id), and then submits it. Flags become 1/0; note that
     * sdk_tts_use_synth_kind is 1 for online here. The full synthesis text is included.
     */
    fun fillConfigParams(ttsActualSynConfig: ActualSynthesisConfig, eventName: String, params: MutableMap<String, Any?>) {
        params["speech_sdk_version"] = TTSSdkState.sdkVersionName
        params["speech_app_key"] = ttsActualSynConfig.appKey
        params["session_id"] = ttsActualSynConfig.sessionId
        params["sdk_tts_voice_name"] = ttsActualSynConfig.voiceCode
        params["sdk_tts_language"] = ttsActualSynConfig.language
        params["sdk_tts_engine_version"] = ttsActualSynConfig.extra
        params["sdk_tts_voice_speed"] = ttsActualSynConfig.speechRate
        params["sdk_tts_sample_rate"] = ttsActualSynConfig.outputSampleRate
        params["sdk_tts_voice_volume"] = ttsActualSynConfig.volume
        params["sdk_tts_first_play_buffer_interval"] = ttsActualSynConfig.pcmMinPlayCacheTime
        params["sdk_tts_preonline_switch_option_network"] = ttsActualSynConfig.channelCount
        params["sdk_tts_preonline_switch_option_overtime"] = ttsActualSynConfig.requestTimeout
        params["sdk_tts_voice_audio_format"] = ttsActualSynConfig.audioFormat
        params["sdk_tts_synthesis_text"] = ttsActualSynConfig.text
        params["sdk_tts_use_mode"] = ttsActualSynConfig.synthesisMode
        params["sdk_tts_switched_synth_type"] = (if (ttsActualSynConfig.isFinished) 1 else 0)
        params["sdk_tts_matched_cache"] = (if (ttsActualSynConfig.isCacheMatched) 1 else 0)
        params["sdk_tts_enable_cache"] = (if (ttsActualSynConfig.isCacheEnabled) 1 else 0)
        params["sdk_tts_use_synth_kind"] = (if (ttsActualSynConfig.isOnline) 1 else 0)
        params["sdk_tts_mapped_voice_name"] = ttsActualSynConfig.voiceName
        params["sdk_tts_mapped_sample_rate"] = ttsActualSynConfig.sampleRate
        submit(eventName, params)
    }

    /**
     * The cache key is added before the config fields, so it stays unless the config writes a key
     * of the same name.
     */
    fun reportCacheEvent(ttsActualSynConfig: ActualSynthesisConfig, ttsEvent: TtsEvent,
                         cacheKey: String) {
        val params = buildEventParams(ttsEvent)
        params["sdk_tts_cache_key"] = cacheKey
        reportWithConfig(ttsActualSynConfig, params)
    }

    /**
     * The packet index and size are added alongside the event's error fields.
     */
    fun reportPacketEvent(ttsActualSynConfig: ActualSynthesisConfig, ttsEvent: TtsEvent,
                          packetIndex: Int, packetSize: Int) {
        val params = buildEventParams(ttsEvent)
        params["sdk_packet_index"] = packetIndex
        params["sdk_packet_size"] = packetSize
        reportWithConfig(ttsActualSynConfig, params)
    }

    fun reportEvent(ttsActualSynConfig: ActualSynthesisConfig, ttsEvent: TtsEvent) {
        val params = buildEventParams(ttsEvent)
        reportWithConfig(ttsActualSynConfig, params)
    }

    /**
     * The task keeps a reference to the given map rather than a copy, so the caller must not
     * change the map after submitting it.
     */
    fun submit(eventName: String, params: Map<String, Any?>) {
        executor.submit(ModelClickTask(eventName, params))
    }

    /**
     * Skips fillConfigParams, so neither the SDK version nor any config fields are sent; a null
     * model version leaves that key out.
     */
    fun reportModelEvent(ttsEvent: TtsEvent, modelName: String, modelVersion: String?) {
        val params = buildEventParams(ttsEvent)
        params["sdk_model_name"] = modelName
        if (modelVersion != null) {
            params["sdk_model_version"] = modelVersion
        }
        submit("b_smartassistant_ai_speech_sdk_tts_callback_event_mc", params)
    }

    private class ModelClickTask(
        private val eventName: String,
        private val params: Map<String, Any?>
    ) : Runnable {
        /**
         * If getChannel returns null, the event is dropped without any error.
         */
        override fun run() {
            Statistics.getChannel("smartassistant")?.writeModelClick("", eventName, params, "c_smartassistant_ai_speech_sdk_tts_fuse")
        }
    }
}
