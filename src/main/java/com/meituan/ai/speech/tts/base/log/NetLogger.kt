/*
 * Sends TTS telemetry through two monitor services. Network request records go through the
 * BaseMonitorService built in initNetLogger. Custom metrics go through a MetricMonitorService,
 * with each metric holding a list of floats plus string tags. Each public upload method turns one
 * event (init, model download, synthesis start or end, synthesis finish) into a metric map and a
 * tag map, then passes both to the private uploadCustomIndicator, which adds common tags and
 * sends. Every path checks isReportNetLog first, and send failures are caught and logged through
 * LocalLogger rather than thrown.
 */
package com.meituan.ai.speech.tts.base.log

import android.content.Context

import com.dianping.monitor.impl.BaseMonitorService
import com.dianping.monitor.impl.MetricMonitorService
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.environment.EnvironmentInfo
import com.meituan.ai.speech.tts.base.environment.TTSContext
import com.meituan.ai.speech.tts.base.utils.NetworkUtils
import com.meituan.android.time.SntpClock

object NetLogger {
    private const val TAG = "NetLogger"
    /**
     * Null until initNetLogger runs; uploadNetIndicator uses a safe call, so request records made
     * before init are dropped.
     */
    private var baseMonitorService: BaseMonitorService? = null
    /**
     * Set by initNetLogger, while the metric uploads below build their own MetricMonitorService
     * for each event.
     */
    private var metricMonitorService: MetricMonitorService? = null
    /**
     * App id passed to both monitor service constructors.
     */
    private var appId = 230

    /**
     * 上传是否开启
     */
    private var isReportNetLog = true

    /**
     * Returns the exception's toString followed by one line per stack frame, each ending in a
     * newline, for the local error log.
     */
    private fun getExceptionMessage(e: Exception): String {
        val builder = StringBuilder()
        builder.append(e.toString() + "\n")
        val stackArray = e.stackTrace
        for (i in stackArray.indices) {
            builder.append(stackArray[i].toString() + "\n")
        }
        return builder.toString()
    }

    /**
     * Keep these keys in step with uploadTTSFinishEvent, which builds the same tags inline.
     * "network" is present only when TTSContext.getContext() is non-null.
     */
    private fun getTagsByConfig(config: TTSActualSynConfig): HashMap<String, String> {
        val tags = HashMap<String, String>()
        tags["appKey"] = config.appKey
        tags["language"] = config.actualLanguage
        tags["sessionId"] = config.sessionId
        TTSContext.getContext()?.let {
            tags["network"] = NetworkUtils.getNetType(it).toString()
        }
        tags["voiceName"] = config.voiceName
        tags["mappedVoiceName"] = config.actualVoiceName
        tags["speech"] = config.speed.toString()
        tags["volume"] = config.volume.toString()
        // isStop is sent as "true" or "false", while the other boolean tags below use "1" or "0".
        tags["isStop"] = config.isStop.toString()
        tags["audioFormat"] = config.actualAudioFormat
        tags["sampleRate"] = config.sampleRate.toString()
        tags["mappedSampleRate"] = config.actualSampleRate.toString()
        tags["playerFistPlayBufferSize"] = config.pcmMinPlayCacheTime.toString()
        tags["ttsMode"] = config.ttsSynthesisMode

        // ttsSynthType is "0" for online synthesis and "1" otherwise.
        tags["ttsSynthType"] = if (config.onlineSynMode) "0" else "1"

        tags["enableAudioCache"] = if (config.isPlayLocalCache) "1" else "0"
        // cacheMatched is built from the same flag as enableAudioCache, so the two tags always
        // agree.
        tags["cacheMatched"] = if (config.isPlayLocalCache) "1" else "0"
        tags["synthSwitched"] = if (config.isOnlineOfflineSwitch) "1" else "0"
        // When a switch happened the switch error code is sent as "0". Otherwise the stored code
        // is sent, so no switch with code 5 gives "5".
        if (config.isOnlineOfflineSwitch) {
            tags["synthSwitchErrorCode"] = "0"
        } else {
            tags["synthSwitchErrorCode"] = config.onlineOfflineSwitchErrorCode.toString()
        }
        tags["errorCode"] = config.synthesisAndPlayErrorCode.toString()
        return tags
    }

    /**
     * Wraps one value as a one-element list, e.g. ("unitts-init-succeed", 1.0f) becomes
     * {unitts-init-succeed=[1.0]}.
     */
    private fun uploadCustomIndicator(
        context: Context,
        indicatorName: String,
        indicatorValue: Float,
        tags: Map<String, String>?
    ) {
        val tempMap = HashMap<String, List<Float>?>()
        tempMap[indicatorName] = listOf(indicatorValue)
        uploadCustomIndicator(context, tempMap, tags)
    }

    fun initNetLogger(context: Context) {
        if (!isReportNetLog) {
            return
        }
        // The anonymous subclass supplies EnvironmentInfo.uuid as the union id; the SDK version
        // name is read once, when this runs.
        baseMonitorService = object : BaseMonitorService(context, appId, EnvironmentInfo.sdkVersionName) {
            override fun getUnionid(): String {
                return EnvironmentInfo.uuid
            }
        }

        metricMonitorService = MetricMonitorService(appId, context, EnvironmentInfo.uuid)
    }

    fun uploadDownloadEvent(isSucceed: Boolean, modeName: String, modeVersion: String, errorCode: Int) {
        // Nothing is sent when TTSContext has no context. Tags here are only model name, version
        // and error code, and success is sent as 1.0 or 0.0.
        val context: Context = TTSContext.getContext() ?: return
        val tempMap = HashMap<String, String>()
        tempMap["modeName"] = modeName
        tempMap["modeVersion"] = modeVersion
        tempMap["errorCode"] = errorCode.toString()

        val context2 = TTSContext.getContext()
        context2?.let {
            uploadCustomIndicator(it, "unitts-mode-download-is-succeed", if (isSucceed) 1.0f else 0.0f, tempMap)
        }
    }

    fun uploadNetIndicator(
        responseCode: Int,
        command: String,
        sendByte: Int,
        receiveByte: Int,
        totalTimeMills: Int,
        ip: String?,
        headerReq: HashMap<String, String>,
        headerResp: HashMap<String, String>,
        errorCode: Int,
        networkStatus: String?
    ) {
        if (!isReportNetLog) return
        try {
            // The record is stamped with SntpClock time, marked as POST, and ip is passed in both
            // ip positions.
            baseMonitorService?.pvCat(
                SntpClock.currentTimeMillis(),
                command,
                0,
                8,
                8,
                responseCode,
                sendByte,
                receiveByte,
                totalTimeMills,
                null,
                null,
                errorCode,
                ip,
                ip,
                "POST",
                headerReq,
                headerResp,
                null,
                networkStatus
            )
        } catch (e: Exception) {
            LocalLogger.e(TAG, "Net API Exception:\n" + getExceptionMessage(e))
        } catch (e: Error) {
            // Errors are also caught, but only their toString is logged, without stack frames.
            LocalLogger.e(TAG, "Net API Exception:\n$e")
        }
    }

    /**
     * 合成结束之后上传合成耗时，是否成功，错误码
     *
     * @param isSuccess
     * @param ttsActualSynConfig
     */
    fun uploadTTSFinishEvent(isSuccess: Boolean, ttsActualSynConfig: TTSActualSynConfig) {
        // Without a context the finish event is dropped before any tags are built.
        val context: Context = TTSContext.getContext() ?: return
        val stringTags = HashMap<String, String>()
        stringTags["appKey"] = ttsActualSynConfig.appKey
        stringTags["language"] = ttsActualSynConfig.actualLanguage

        stringTags["sessionId"] = ttsActualSynConfig.sessionId
        TTSContext.getContext()?.let {
            stringTags["network"] = NetworkUtils.getNetType(it).toString()
        }
        stringTags["voiceName"] = ttsActualSynConfig.voiceName
        stringTags["mappedVoiceName"] = ttsActualSynConfig.actualVoiceName
        stringTags["speech"] = ttsActualSynConfig.speed.toString()
        stringTags["volume"] = ttsActualSynConfig.volume.toString()
        stringTags["isStop"] = ttsActualSynConfig.isStop.toString()
        stringTags["audioFormat"] = ttsActualSynConfig.actualAudioFormat
        stringTags["sampleRate"] = ttsActualSynConfig.sampleRate.toString()
        stringTags["mappedSampleRate"] = ttsActualSynConfig.actualSampleRate.toString()
        stringTags["playerFistPlayBufferSize"] = ttsActualSynConfig.pcmMinPlayCacheTime.toString()
        stringTags["ttsMode"] = ttsActualSynConfig.ttsSynthesisMode

        stringTags["ttsSynthType"] = if (ttsActualSynConfig.onlineSynMode) "0" else "1"

        stringTags["enableAudioCache"] = if (ttsActualSynConfig.isPlayLocalCache) "1" else "0"
        stringTags["cacheMatched"] = if (ttsActualSynConfig.isPlayLocalCache) "1" else "0"
        stringTags["synthSwitched"] = if (ttsActualSynConfig.isOnlineOfflineSwitch) "1" else "0"
        if (ttsActualSynConfig.isOnlineOfflineSwitch) {
            stringTags["synthSwitchErrorCode"] = "0"
        } else {
            stringTags["synthSwitchErrorCode"] = ttsActualSynConfig.onlineOfflineSwitchErrorCode.toString()
        }
        stringTags["errorCode"] = ttsActualSynConfig.synthesisAndPlayErrorCode.toString()
        // Each metric is a one-element list; the success, blocked, switched and cache flags become
        // 1.0 or 0.0.
        val metricList: MutableMap<String, List<Float>> = HashMap()
        metricList["unitts-is-succeed"] = listOf(if (isSuccess) 1.0f else 0.0f)
        // Delays are measured from synthesisStartTime, e.g. start 1000 and first packet 1350 give
        // 350, and first play 1600 gives 600.
        metricList["unitts-synth-delay"] =
            listOf((ttsActualSynConfig.synthesisFirstPacketTime - ttsActualSynConfig.synthesisStartTime).toFloat())
        metricList["unitts-play-delay"] =
            listOf((ttsActualSynConfig.firstPlayTime - ttsActualSynConfig.synthesisStartTime).toFloat())
        metricList["unitts-is-blocked"] = listOf(if (ttsActualSynConfig.isPlayingBlocked) 1.0f else 0.0f)
        metricList["unitts-synth-switched"] = listOf(if (ttsActualSynConfig.isOnlineOfflineSwitch) 1.0f else 0.0f)
        metricList["unitts-matched-cache"] = listOf(if (ttsActualSynConfig.isPlayLocalCache) 1.0f else 0.0f)
        TTSContext.getContext()?.let {
            uploadCustomIndicator(it, metricList, stringTags)
        }
    }

    fun uploadTTSStartEndEvent(isStarted: Boolean, ttsActualSynConfig: TTSActualSynConfig) {
        val context: Context = TTSContext.getContext() ?: return
        val metricList: MutableMap<String, List<Float>?> = HashMap()
        // A start sends unitts-start-end 1.0 plus unitts-started 1.0; an end sends 0.0 plus
        // unitts-ended 1.0.
        metricList["unitts-start-end"] = listOf(if (isStarted) 1.0f else 0.0f)
        if (isStarted) {
            metricList["unitts-started"] = listOf(1.0f)
        } else {
            metricList["unitts-ended"] = listOf(1.0f)
        }
        TTSContext.getContext()?.let {
            uploadCustomIndicator(
                it,
                metricList,
                getTagsByConfig(ttsActualSynConfig)
            )
        }
    }

    private fun uploadCustomIndicator(
        context: Context,
        indicatorMap: Map<String, List<Float>?>,
        tagsMap: Map<String, String>?
    ) {
        if (!isReportNetLog) {
            return
        }
        try {
            // A new service is created on each call, and everything added to it is sent once at
            // the end.
            val customIndicatorService = MetricMonitorService(appId, context, EnvironmentInfo.uuid)
            // 上传监控数据
            for ((key, value) in indicatorMap) {
                customIndicatorService.addValues(key, value)
            }
            // 上传监控标签
            tagsMap?.let {
                for ((key, value) in it) {
                    customIndicatorService.addTags(key, value)
                }
            }

            customIndicatorService.addTags(
                "os",
                "android"
            )

            customIndicatorService.addTags(
                "appId",
                EnvironmentInfo.appId.toString()
            )

            customIndicatorService.addTags(
                "ttsEngineVersion",
                EnvironmentInfo.embedEngineVersion
            )

            customIndicatorService.addTags(
                "appVersion",
                EnvironmentInfo.versionName
            )
            // Runs only after every value and tag is added; an exception at any earlier step skips
            // the send and is logged.
            customIndicatorService.send()
        } catch (e: Exception) {
            LocalLogger.e(TAG, "Net API Exception:\n" + getExceptionMessage(e))
        }
    }

    fun uploadInitEvent(context: Context, isSuccess: Boolean) {
        // Uses the caller's context, so unlike the other events it does not depend on TTSContext.
        uploadCustomIndicator(context, "unitts-init-succeed", if (isSuccess) 1.0f else 0.0f, null)
    }
}
