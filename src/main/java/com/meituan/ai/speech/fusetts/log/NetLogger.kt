/*
 * Sends SDK metrics to monitoring by two routes: tagged float values go through reportValues,
 * which builds a new MetricMonitorService for each call, and per-request network records go
 * through reportCommand, which uses the BaseMonitorService that init creates. The synthesis,
 * model-download and init reporters turn an ActualSynthesisConfig or a flag into string tags and
 * 1/0 float values, then pass them to reportValue or reportValues. reportCommand does nothing
 * until init has set reporter; reportValues does not depend on init. Exceptions raised while
 * sending are written to TtsFuseLogger and not rethrown.
 */
package com.meituan.ai.speech.fusetts.log

import android.content.Context
import com.dianping.monitor.impl.BaseMonitorService
import com.dianping.monitor.impl.MetricMonitorService
import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.utils.NetworkUtils
import com.meituan.android.time.SntpClock

object NetLogger {

    /**
     * Stays null until init runs with enabled true, so reportCommand calls made before init are
     * skipped without any error.
     */
    private var reporter: BaseMonitorService? = null
    private var logger: MetricMonitorService? = null

    private var tag = "NetLogger"

    /**
     * Passed as the business id to every monitor service this object creates, both in init and in
     * each reportValues call.
     */
    private var businessId: Int = 230

    /**
     * Read by init, reportValues and reportCommand, which return at once when it is false; it is
     * private and nothing in this object assigns it.
     */
    private var enabled = true


    /**
     * Produces e.toString() followed by one stack frame per line, each ending in a newline; causes
     * and suppressed exceptions are not included.
     */
    fun stackTraceToString(e: Exception): String {
        val result = StringBuilder()
        result.append(e.toString() + "\n")
        for (stackTraceElement in e.stackTrace) {
            result.append(stackTraceElement.toString() + "\n")
        }
        return result.toString()
    }


    /**
     * Turns the config into string tags; most flags become "1"/"0", but isStop uses
     * Boolean.toString ("true"/"false"). The network type is read through
     * TTSManager.getInstance2().context, so that instance must already hold a context.
     */
    fun buildSynthParams(ttsActualSynConfig: ActualSynthesisConfig): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["appKey"] = ttsActualSynConfig.appKey
        params["language"] = ttsActualSynConfig.language
        params["sessionId"] = ttsActualSynConfig.sessionId
        params["network"] = NetworkUtils.getNetworkType(
            TTSManager.getInstance2().context
        ).toString()
        params["voiceName"] = ttsActualSynConfig.voiceCode
        params["mappedVoiceName"] = ttsActualSynConfig.voiceName
        params["speech"] = ttsActualSynConfig.speechRate.toString()
        params["volume"] = ttsActualSynConfig.volume.toString()
        params["isStop"] = ttsActualSynConfig.isSynthesizing.toString()
        params["audioFormat"] = ttsActualSynConfig.audioFormat
        params["sampleRate"] = ttsActualSynConfig.outputSampleRate.toString()
        params["mappedSampleRate"] = ttsActualSynConfig.sampleRate.toString()
        params["playerFistPlayBufferSize"] = ttsActualSynConfig.pcmMinPlayCacheTime.toString()
        params["ttsMode"] = ttsActualSynConfig.synthesisMode
        // The value is inverted relative to the flag: an online config gives "0" and an offline
        // one gives "1".
        params["ttsSynthType"] = if (ttsActualSynConfig.isOnline) "0" else "1"
        params["enableAudioCache"] = if (ttsActualSynConfig.isCacheMatched) "1" else "0"
        params["cacheMatched"] = if (ttsActualSynConfig.isCacheMatched) "1" else "0"
        params["synthSwitched"] = if (ttsActualSynConfig.isFinished) "1" else "0"
        // Gives "0" when isFinished is true, otherwise the retry count as text; for example,
        // isFinished false with retryCount 2 gives "2".
        params["synthSwitchErrorCode"] = if (ttsActualSynConfig.isFinished) "0" else ttsActualSynConfig.retryCount.toString()
        params["errorCode"] = ttsActualSynConfig.pitch.toString()
        return params
    }


    /**
     * Calling this again replaces both services. The SDK version and uuid are passed to the
     * constructors here, so TTSSdkState must be filled in first; the overridden getUnionid reads
     * uuid again on every call.
     */
    fun init(context: Context) {
        if (!enabled) {
            return
        }
        reporter = object : BaseMonitorService(
            context,
            businessId,
            TTSSdkState.sdkVersionName
        ) {
            override fun getUnionid(): String {
                return TTSSdkState.uuid
            }
        }
        logger = MetricMonitorService(businessId, context, TTSSdkState.uuid)

    }

    /**
     * Wraps one value in a one-element list; for example, key "unitts-init-succeed" with 1.0f
     * becomes {"unitts-init-succeed": [1.0]}. A null others map sends only the fixed tags.
     */
    fun reportValue(
        context: Context,
        key: String,
        value: Float,
        others: Map<String, String>?
    ) {
        val map = HashMap<String, List<Float>>()
        map[key] = listOf(value)
        reportValues(context, map, others)
    }

    /**
     * A fresh service is built on each call, so no values carry over between reports. Each key may
     * carry several values, and all of them are added before the tags.
     */
    fun reportValues(
        context: Context,
        keyValueList: Map<String, List<Float>>,
        others: Map<String, String>?
    ) {
        if (!enabled) {
            return
        }
        try {
            val netLog = MetricMonitorService(
                businessId,
                context, TTSSdkState.uuid
            )
            keyValueList.entries.forEach { (key, value) ->
                netLog.addValues(key, value)
            }
            others?.entries?.forEach { (key, value) ->
                //透传其他字段
                netLog.addTags(key, value)
            }
            // The fixed fields are added after the caller's passthrough fields, and send() is called
            // only once every field is set.
            netLog.addTags("os", "android")
            netLog.addTags("appId", TTSSdkState.appId.toString())
            netLog.addTags("ttsEngineVersion", TTSSdkState.extraTag)
            netLog.addTags("appVersion", TTSSdkState.appVersionName)
            netLog.send()
        } catch (e: Exception) {
            var content = "Net API Exception:\n" +
                    NetLogger.stackTraceToString(e)
            TtsFuseLogger.error(tag, content)
        }

    }

    /**
     * Reports the download outcome as 1.0 or 0.0 under a single key, with the model name, version
     * and error code attached as tags.
     */
    fun reportModeDownload(
        isSuccess: Boolean,
        modeName: String,
        modeVersion: String,
        errorCode: Int
    ) {
        val params = HashMap<String, String>()
        params["modeName"] = modeName
        params["modeVersion"] = modeVersion
        params["errorCode"] = errorCode.toString()
        reportValue(
            TTSManager.getInstance2().context,
            "unitts-mode-download-is-succeed",
            if (isSuccess) 1.0f else 0.0f,
            params
        )
    }

    /**
     * The timestamp comes from SntpClock, host fills two slots and the method is always "POST". An
     * Error is logged by its toString only, without a stack trace.
     */
    fun reportCommand(
        statusCode: Int,
        command: String,
        reqFlow: Int,
        rspFlow: Int,
        time: Int,
        host: String?,
        headerReq: HashMap<String, String>,
        headerResp: HashMap<String, String>,
        netType: Int,
        errorMessage: String?
    ) {
        if (!enabled) {
            return
        }
        try {
            // 上报命令请求的网络指标
            reporter?.let { report ->
                report.pvCat(
                    SntpClock.currentTimeMillis(),
                    command,
                    0,
                    8,
                    8,
                    statusCode,
                    reqFlow,
                    rspFlow,
                    time,
                    null,
                    null,
                    netType,
                    host,
                    host,
                    "POST",
                    headerReq,
                    headerResp,
                    null,
                    errorMessage
                )
            }
        } catch (e: Exception) {
            var content =
                "Net API Exception:\n" + stackTraceToString(e)
            TtsFuseLogger.error(tag, content)
        } catch (e: Error) {
            //需要单独捕获的Error
            var content = "Net API Exception:\n" + e
            TtsFuseLogger.error(tag, content)
        }
    }


    /**
     * Returns without reporting until TTSManager says init was called. Sends six values in one
     * reportValues call, tagged with the same keys that buildSynthParams produces.
     */
    fun reportSynthesisResult(
        isSuccess: Boolean,
        ttsActualSynConfig: ActualSynthesisConfig
    ) {
        if (!TTSManager.getInstance2().hadCallInit()) {
            return
        }
        val params = HashMap<String, String>()
        params["appKey"] = ttsActualSynConfig.appKey
        params["language"] = ttsActualSynConfig.language
        params["sessionId"] = ttsActualSynConfig.sessionId
        params["network"] = NetworkUtils.getNetworkType(
            TTSManager.getInstance2().context
        ).toString()
        params["voiceName"] = ttsActualSynConfig.voiceCode
        params["mappedVoiceName"] = ttsActualSynConfig.voiceName
        params["speech"] = ttsActualSynConfig.speechRate.toString()
        params["volume"] = ttsActualSynConfig.volume.toString()
        params["isStop"] = ttsActualSynConfig.isSynthesizing.toString()
        params["audioFormat"] = ttsActualSynConfig.audioFormat
        params["sampleRate"] = ttsActualSynConfig.outputSampleRate.toString()
        params["mappedSampleRate"] = ttsActualSynConfig.sampleRate.toString()
        params["playerFistPlayBufferSize"] = ttsActualSynConfig.pcmMinPlayCacheTime.toString()
        params["ttsMode"] = ttsActualSynConfig.synthesisMode
        params["ttsSynthType"] = if (ttsActualSynConfig.isOnline) "0" else "1"
        params["enableAudioCache"] = if (ttsActualSynConfig.isCacheMatched) "1" else "0"
        params["cacheMatched"] = if (ttsActualSynConfig.isCacheMatched) "1" else "0"
        params["synthSwitched"] = if (ttsActualSynConfig.isFinished) "1" else "0"
        params["synthSwitchErrorCode"] = if (ttsActualSynConfig.isFinished) "0" else ttsActualSynConfig.retryCount.toString()
        params["errorCode"] = ttsActualSynConfig.pitch.toString()
        val value = HashMap<String, List<Float>>()
        value["unitts-is-succeed"] = listOf(if (isSuccess) 1.0f else 0.0f)
        // Delays are differences of the config's timestamps: startTime 1000, firstPacketTime 1300
        // and endTime 4000 give a synth delay of 300 and a play delay of 3000.
        value["unitts-synth-delay"] =
            listOf((ttsActualSynConfig.firstPacketTime - ttsActualSynConfig.startTime).toFloat())
        value["unitts-play-delay"] =
            listOf((ttsActualSynConfig.endTime - ttsActualSynConfig.startTime).toFloat())
        value["unitts-is-blocked"] =
            listOf(if (ttsActualSynConfig.isInterrupted) 1.0f else 0.0f)
        value["unitts-synth-switched"] =
            listOf(if (ttsActualSynConfig.isFinished) 1.0f else 0.0f)
        value["unitts-matched-cache"] =
            listOf(if (ttsActualSynConfig.isCacheMatched) 1.0f else 0.0f)
        reportValues(
            TTSManager.getInstance2().context,
            value,
            params
        )
    }


    /**
     * Each call sends exactly two values: start true gives unitts-start-end 1.0 plus
     * unitts-started 1, and start false gives 0.0 plus unitts-ended 1.
     */
    fun reportSynthesisStartEnd(
        start: Boolean,
        ttsActualSynConfig: ActualSynthesisConfig
    ) {
        if (!TTSManager.getInstance2().hadCallInit()) {
            return
        }
        val value = HashMap<String, List<Float>>()
        value["unitts-start-end"] = listOf(if (start) 1.0f else 0.0f)
        if (start) {
            value["unitts-started"] = listOf(1f)
        } else {
            value["unitts-ended"] = listOf(1f)
        }
        reportValues(
            TTSManager.getInstance2().context,
            value,
            buildSynthParams(ttsActualSynConfig)
        )
    }

    /**
     * Unlike the synthesis reporters, this does not check hadCallInit and takes the context
     * directly, so it can report while init is still running.
     */
    fun reportInit(
        context: Context,
        success: Boolean
    ) {
        reportValue(context, "unitts-init-succeed", if (success) 1.0f else 0.0f, null)
    }
}
