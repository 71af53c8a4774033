/*
 * Builds key-value maps that describe TTS events and hands each map to one background thread,
 * which writes it to the statistics channel as a model-click record. Each public entry point
 * starts either from getEventLab, which holds the event id plus error fields, or from a fresh map,
 * and then adds its own fields. Config-based reports go through ttsEventReportAppKey, which adds
 * the synthesis configuration before sending. The other reports go straight to ttsBaseEventReport.
 * Every path shown sends under the same bid constant, and each call builds its own map, so no map
 * is shared between reports.
 */
package com.meituan.ai.speech.tts.base.log

import android.text.TextUtils
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.environment.EnvironmentInfo
import com.meituan.ai.speech.tts.base.event.TTSEvent
import com.meituan.android.common.statistics.Statistics
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TTSLingxiReport {
    private const val SDK_TTS_FUSE_CID = "c_smartassistant_ai_speech_sdk_tts_fuse"
    private const val SDK_TTS_CALLBACK_EVENT_MC = "b_smartassistant_ai_speech_sdk_tts_callback_event_mc"

    private const val SPEECH_SDK_VERSION = "speech_sdk_version"
    private const val SESSION_ID = "session_id"

    private const val SDK_ERROR_CODE = "sdk_error_code"
    private const val SDK_ERROR_MSG = "sdk_error_msg"

    private const val SDK_TTS_ENGINE_VERSION = "sdk_tts_engine_version"
    private const val SDK_TTS_USE_MODE = "sdk_tts_use_mode"
    private const val SDK_TTS_STATUS_RESULT = "sdk_tts_status_result"
    private const val SDK_PACKET_SIZE = "sdk_packet_size"
    private const val SDK_TTS_EXTRA_DATA = "sdk_tts_extra_data"
    private const val SDK_TTS_EVENT_ID = "sdk_tts_event_id"

    private const val SPEECH_SDK_LING_XI_CATEGORY = "smartassistant"

    /**
     * A single worker means reports are written one at a time, in the order they were submitted,
     * and never on the caller's thread.
     */
    private var performThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 获取事件可变上报参数
     */
    private fun getEventLab(ttsEvent: TTSEvent): MutableMap<String, Any> {
        // Only the event id is always present; the error fields follow the rule below.
        var eventLab: MutableMap<String, Any> = HashMap()
        eventLab[SDK_TTS_EVENT_ID] = ttsEvent.eventId
        val code: Int = ttsEvent.errorCode
        // Error fields are added only for a nonzero code: code 0 gives just the event id, and code
        // 1001 with an empty message gives the event id and the code but no message key.
        if (code != 0) {
            eventLab[SDK_ERROR_CODE] = code
            if (!TextUtils.isEmpty(ttsEvent.message)) {
                eventLab[SDK_ERROR_MSG] = ttsEvent.message
            }
        }
        return eventLab
    }

    @JvmStatic
    fun ttsCallbackEventReport(sessionId: String?, ttsEvent: TTSEvent) {
        // Unlike getEventLab, this path records the error code even when it is 0, and it records
        // the message whenever it is non-null, even if it is empty.
        val eventLab: MutableMap<String, Any> = HashMap()
        eventLab.put(SDK_TTS_EVENT_ID, ttsEvent.eventId)
        eventLab.put(SPEECH_SDK_VERSION, EnvironmentInfo.sdkVersionName)
        if (sessionId != null) {
            eventLab.put(SESSION_ID, sessionId)
        }
        eventLab.put(SDK_ERROR_CODE, ttsEvent.errorCode)
        val message = ttsEvent.message
        if (message != null) {
            eventLab.put(SDK_ERROR_MSG, message)
        }

        val info = ttsEvent.info
        if (info != null) {
            // Each known info key is read with a safe cast, so a value of the wrong type, such as
            // eventState stored as a String, is skipped instead of throwing.
            if (info.containsKey("eventState") && null != info["eventState"]) {
                val eventState = info["eventState"] as? Boolean
                if (null != eventState) {
                    // The status is reported as a number, 1 for true and 0 for false.
                    eventLab.put(SDK_TTS_STATUS_RESULT, if (eventState) 1 else 0)
                }
            }
            if (info.containsKey("audioPacketData") && null != info["audioPacketData"]) {
                val audioPacket = info["audioPacketData"] as? ByteArray
                if (null != audioPacket) {
                    // Only the length of the packet is taken as a separate field here.
                    eventLab.put(SDK_PACKET_SIZE, audioPacket.size)
                }
            }
            if (info.containsKey("engineVersion") && null != info["engineVersion"]) {
                val engineVersion = info["engineVersion"] as? String
                if (null != engineVersion) {
                    eventLab.put(SDK_TTS_ENGINE_VERSION, engineVersion)
                }
            }

            // The whole info map is also nested under the extra-data key, so the raw values go out
            // alongside the fields pulled from it above.
            eventLab.put(SDK_TTS_EXTRA_DATA, info)
        }
        eventLab.put(SPEECH_SDK_VERSION, EnvironmentInfo.sdkVersionName)
        // No synthesis config is added on this path, so the report carries only the event-derived
        // fields.
        ttsBaseEventReport(SDK_TTS_CALLBACK_EVENT_MC, eventLab)
    }

    /**
     * TTS 基础变量上报
     * @param ttsActualSynConfig TTS 实际合成参数配置
     * @param bid 事件id
     * @param eventLab 事件可变变量
     */
    private fun ttsEventReportAppKey(
        ttsActualSynConfig: TTSActualSynConfig,
        bid: String,
        eventLab: MutableMap<String, Any>
    ) {
        // Each put replaces any entry with the same key that the caller already placed in
        // eventLab, so on a clash the config values win.
        eventLab.put(SPEECH_SDK_VERSION, EnvironmentInfo.sdkVersionName)
        eventLab.put("speech_app_key", ttsActualSynConfig.appKey)
        eventLab.put(SESSION_ID, ttsActualSynConfig.sessionId)
        eventLab.put("sdk_tts_voice_name", ttsActualSynConfig.voiceName)
        eventLab.put("sdk_tts_language", ttsActualSynConfig.actualLanguage)
        eventLab.put(SDK_TTS_ENGINE_VERSION, ttsActualSynConfig.engineVersion)
        eventLab.put("sdk_tts_voice_speed", ttsActualSynConfig.speed)
        eventLab.put("sdk_tts_sample_rate", ttsActualSynConfig.sampleRate)
        eventLab.put("sdk_tts_voice_volume", ttsActualSynConfig.volume)
        eventLab.put(
            "sdk_tts_first_play_buffer_interval", ttsActualSynConfig.pcmMinPlayCacheTime
        )
        eventLab.put("sdk_tts_preonline_switch_option_network", ttsActualSynConfig.fuseNetMode)
        eventLab.put("sdk_tts_preonline_switch_option_overtime", ttsActualSynConfig.requestTimeOut)
        eventLab.put("sdk_tts_voice_audio_format", ttsActualSynConfig.actualAudioFormat)
        eventLab.put("sdk_tts_synthesis_text", ttsActualSynConfig.synthesisText)
        eventLab.put(SDK_TTS_USE_MODE, ttsActualSynConfig.ttsSynthesisMode)
        // Boolean config flags are sent as 1 or 0, like the other flags below.
        eventLab.put(
            "sdk_tts_switched_synth_type", if (ttsActualSynConfig.isOnlineOfflineSwitch) 1 else 0
        )
        eventLab.put(
            "sdk_tts_matched_cache", if (ttsActualSynConfig.isPlayLocalCache) 1 else 0
        )
        eventLab.put(
            "sdk_tts_enable_cache",
            if (ttsActualSynConfig.isSaveSynthesisCache) 1 else 0
        )
        eventLab.put(
            "sdk_tts_use_synth_kind", if (ttsActualSynConfig.onlineSynMode) 1 else 0
        )
        eventLab.put("sdk_tts_mapped_voice_name", ttsActualSynConfig.actualVoiceName)
        eventLab.put("sdk_tts_mapped_sample_rate", ttsActualSynConfig.actualSampleRate)
        ttsBaseEventReport(bid, eventLab)
    }

    /**
     * TTS 缓存相关事件上报
     * @param ttsActualSynConfig TTS 实际合成参数配置
     * @param ttsEvent TTS 事件结构体
     * @param key 缓存key
     */
    fun ttsCacheEventReport(
        ttsActualSynConfig: TTSActualSynConfig, ttsEvent: TTSEvent, key: String
    ) {
        // The cache key is added on top of the event fields, and the config fields are added next
        // in ttsEventReport.
        val eventLab = getEventLab(ttsEvent)
        eventLab.put("sdk_tts_cache_key", key)
        ttsEventReport(ttsActualSynConfig, eventLab)
    }

    /**
     *  TTS 数据接收相关事件上报
     * @param ttsActualSynConfig TTS 实际合成参数配置
     * @param ttsEvent TTS 事件结构体
     * @param index 数据包序号
     * @param length 数据包大小
     */
    fun ttsDataReceivedEventReport(
        ttsActualSynConfig: TTSActualSynConfig, ttsEvent: TTSEvent, index: Int, length: Int
    ) {
        val eventLab = getEventLab(ttsEvent)
        // The index and length are recorded exactly as the caller passes them, without any checks.
        eventLab.put("sdk_packet_index", index)
        eventLab.put(SDK_PACKET_SIZE, length)
        ttsEventReport(ttsActualSynConfig, eventLab)
    }


    /**
     * TTS 事件通用上报方法
     * @param ttsActualSynConfig TTS 实际合成参数配置
     * @param ttsEvent TTS 事件结构体
     */
    fun ttsEventReport(ttsActualSynConfig: TTSActualSynConfig, ttsEvent: TTSEvent) {
        val eventLab = getEventLab(ttsEvent)
        ttsEventReport(ttsActualSynConfig, eventLab)
    }

    /**
     * 智能语音 TTS 下载在线离线合成事件上报
     */
    fun ttsModeDownLoadEventReport(ttsEvent: TTSEvent, modelName: String, modelVersion: String?) {
        // No config is available here, so the report holds the event fields and the model name; a
        // null version simply leaves that key out.
        val eventLab = getEventLab(ttsEvent)
        eventLab.put("sdk_model_name", modelName)
        if (null != modelVersion) {
            eventLab.put("sdk_model_version", modelVersion)
        }
        ttsBaseEventReport(SDK_TTS_CALLBACK_EVENT_MC, eventLab)
    }

    /**
     * TTS 各类事件上报通用方法
     * @param ttsActualSynConfig TTS 实际合成参数配置
     * @param eventLab 事件可变参数
     */
    private fun ttsEventReport(
        ttsActualSynConfig: TTSActualSynConfig, eventLab: MutableMap<String, Any>
    ) {
        // Every config-based report is sent under this one bid.
        ttsEventReportAppKey(ttsActualSynConfig, SDK_TTS_CALLBACK_EVENT_MC, eventLab)
    }

    /**
     * TTS所有ID上报统一使用方法
     * @param bId 事件id
     * @param eventLab 事件可变变量
     */
    private fun ttsBaseEventReport(bId: String, eventLab: MutableMap<String, Any>) {
        // The map is filled on the caller's thread and read later on the worker. The Future from
        // submit is discarded, so a failure inside the task never reaches the caller.
        performThreadPool.submit(Runnable {
            // The channel is looked up on every report; if the lookup returns null, the report is
            // dropped without any notice.
            val lxChannel = Statistics.getChannel(SPEECH_SDK_LING_XI_CATEGORY)
            lxChannel?.apply {
                writeModelClick(
                    "", bId, eventLab, SDK_TTS_FUSE_CID
                )
            }
        })
    }
}
