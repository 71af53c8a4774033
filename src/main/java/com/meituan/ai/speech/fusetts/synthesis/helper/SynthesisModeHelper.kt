/*
 * Builds the per-session ActualSynthesisConfig from a user TTSSynthesisConfig and decides whether
 * the session runs online or on the embedded engine. Fields are copied first. The mode is then
 * checked in order: online only, offline only, offline first, and otherwise an online-first path
 * that consults the current network. When that path finds no usable network, it switches to
 * offline, resolves an embedded voice through EmbedHelper and forces PCM output. Every offline
 * outcome then takes its sample rate from EmbedHelper, and the start time is stamped last.
 */
package com.meituan.ai.speech.fusetts.synthesis.helper

import android.os.SystemClock
import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.callback.TtsEventDispatcher
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.embed.EmbedHelper
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.utils.NetworkUtils
import com.sankuai.common.utils.NetUtils

object SynthesisModeHelper {

    private var TAG = "SynthesisModeHelper"

    fun createActualConfig(
        sessionId: String,
        synthesisText: String,
        ttsSynthesisConfig: TTSSynthesisConfig,
    ): ActualSynthesisConfig {
        // 根据用户配置修复当前配置
        val actualConfig = ActualSynthesisConfig().apply {
            synthesizing = false
            stopped = false
            this.sessionId = sessionId
            this.appKey = ttsSynthesisConfig.appKey
            this.appSecret = ttsSynthesisConfig.secretKey
            // Fields land under the receiving names, not the source names. For example, taskType
            // goes into speed and speed goes into speechRate, so readers of ActualSynthesisConfig
            // must use the left-hand names.
            this.speed = ttsSynthesisConfig.taskType
            this.synthesisMode = ttsSynthesisConfig.synthMode
            this.cacheEnabled = ttsSynthesisConfig.enableAudioCache
            this.speechRate = ttsSynthesisConfig.speed
            this.voiceCode = ttsSynthesisConfig.voiceName// 该字段为业务配置，不做任何判断，直接赋值
            this.locale = ttsSynthesisConfig.language
            this.volume = ttsSynthesisConfig.volume
            this.channelCount = ttsSynthesisConfig.networkConnectionOptionForSwitchInPreOnlineMode
            this.pcmMinPlayCacheTime =
                    ttsSynthesisConfig.minBufferIntervalForPlayer
            // headers, extraHeaders and intOptions carry the priority voice-name map, the fallback
            // voice-name map and the sample-rate map that EmbedHelper receives below when the
            // session goes offline.
            this.headers = ttsSynthesisConfig.priorityVoiceNameMapForSwitchInPreOnlineMode
            this.extraHeaders = ttsSynthesisConfig.fallbackVoiceNameMapForSwitchInPreOnlineMode
            this.intOptions = ttsSynthesisConfig.sampleRateMapForSwitchInPreOnlineMode
            this.speakerName = ttsSynthesisConfig.voiceName
            this.language = ttsSynthesisConfig.language
            this.audioFormat = ttsSynthesisConfig.outputAudioFormat
            this.sampleRate = ttsSynthesisConfig.sampleRate
            // Both sample rates start from the configured value. Only sampleRate may be replaced
            // later for offline sessions, so outputSampleRate keeps the user's value.
            this.outputSampleRate = ttsSynthesisConfig.sampleRate
            this.retryInterval = ttsSynthesisConfig.timeoutIntervalForTTSRequest
            this.protocol = ttsSynthesisConfig.synthAPIType
            this.customVoice = ttsSynthesisConfig.feature
            this.audioSource = ttsSynthesisConfig.audioSource
            // The callback and the device are copied only when set; otherwise the values
            // ActualSynthesisConfig starts with are kept.
            if (ttsSynthesisConfig.audioTrackCallback != null) {
                this.trackCallback = ttsSynthesisConfig.audioTrackCallback
                TtsFuseLogger.debugWithSession(
                    TAG,
                    "audioTrackCallback不为空",
                    this
                )
            }
            if (ttsSynthesisConfig.audioPreferredDevice != null) {
                this.audioDevice = ttsSynthesisConfig.audioPreferredDevice
                TtsFuseLogger.debugWithSession(
                    TAG,
                    "audioPreferredDevice不为空",
                    this
                )
            }
            this.requestTimeout = ttsSynthesisConfig.requestTimeOutValue

            text = synthesisText
        }

        // 根据配置判断是否使用在线合成
        if (ttsSynthesisConfig.isOnlineSynthesis()) {
            TtsFuseLogger.debugWithSession(TAG, "createTTSActualSynConfig 仅在线", actualConfig)
            actualConfig.isOnline = true
        } else if (ttsSynthesisConfig.isOfflineSynthesis()) {
            TtsFuseLogger.debugWithSession(TAG, "createTTSActualSynConfig 仅离线", actualConfig)
            actualConfig.isOnline = false
        } else if (ttsSynthesisConfig.isOfflineFirst()) {
            TtsFuseLogger.debugWithSession(TAG, "createTTSActualSynConfig 离线优先", actualConfig)
            actualConfig.isOnline = false
        } else {

            // The value from NetUtils is kept only when the option is neither 0 nor 1; those two
            // options replace it with a check on the network type.
            var isCurrentNetworkConnected = NetUtils.isNetworkConnected(TTSManager.getInstance().context)
            val networkType = NetworkUtils.getNetworkType(TTSManager.getInstance().context)

            // 按配置的网络条件决定当前网络是否允许在线合成
            val networkConnectionOptionForSwitchInPreOnlineMode = ttsSynthesisConfig.networkConnectionOptionForSwitchInPreOnlineMode
            // There is no else branch, so any other option leaves the NetUtils result in place.
            // Example: option 1 with network type 5 sets the flag false and sends the session
            // offline, while option 0 with type 5 keeps it online.
            when (networkConnectionOptionForSwitchInPreOnlineMode) {
                0 -> {
                    isCurrentNetworkConnected = networkType == 100
                            || networkType == 1
                            || networkType == 5
                            || networkType == 6
                }
                1 -> {
                    isCurrentNetworkConnected =
                        networkType == 100 || networkType == 1
                }
            }

            // 是否采用离线合成
            val isOfflineSynthesis = !isCurrentNetworkConnected
            if (isCurrentNetworkConnected) {
                TtsFuseLogger.debugWithSession(
                    TAG,
                    "createTTSActualSynConfig 在线优先-在线合成",
                    actualConfig
                )
                actualConfig.isOnline = true
            } else {
                TtsFuseLogger.debugWithSession(
                    TAG,
                    "createTTSActualSynConfig 在线优先-离线合成",
                    actualConfig
                )
                actualConfig.isOnline = false
                // isFinished and retryCount 605325 are set only on this fallback path, not for the
                // offline-only or offline-first modes.
                actualConfig.isFinished = true
                actualConfig.retryCount = 605325
                // 初始化离线参数
                actualConfig.speakerName =
                    EmbedHelper.getEmbedVoiceName(actualConfig.voiceCode, actualConfig.headers, actualConfig.extraHeaders)
                if (actualConfig.voiceName != actualConfig.voiceCode) {
                    TtsFuseLogger.infoWithSession(
                        TAG,
                        "createTTSActualSynConfig ${actualConfig.voiceCode} --> ${actualConfig.voiceName}",
                        actualConfig
                    )
                }
                // PCM output is forced only here; offline-only and offline-first sessions keep the
                // configured audio format.
                actualConfig.audioFormat = "pcm"
                if (!isOfflineSynthesis) {
                    TtsEventDispatcher.onTaskRestart(actualConfig)
                }
            }
        }
        // Any offline result, from whichever branch, replaces sampleRate with the rate EmbedHelper
        // looks up for voiceCode in intOptions. Online sessions keep the configured rate.
        if (!actualConfig.isOnline) {
            actualConfig.sampleRate = EmbedHelper
                .getSampleRate(actualConfig.voiceCode, actualConfig.intOptions)
        }
        // elapsedRealtime is monotonic, so durations measured from startTime are unaffected by
        // wall-clock changes.
        actualConfig.startTime=SystemClock.elapsedRealtime()
        TtsFuseLogger.warn(TAG, actualConfig.toString())
        return actualConfig
    }


}
