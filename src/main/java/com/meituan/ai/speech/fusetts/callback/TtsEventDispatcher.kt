/*
 * Routes text-to-speech lifecycle events (initialisation, cache, synthesis, playback, model
 * download and task control) to two registered listeners and to the stats and network loggers.
 * Each public on* method builds a TtsEvent tagged with the session id and passes it to one of four
 * private dispatch helpers. Session and cache events are reported to TtsStatsLogger with their
 * config and then handed to the session callback. Init events are reported globally and handed to
 * the init callback, while model-download events are only reported. Most session methods drop an
 * event once its config is terminated; onPlayStop, onTtsStop, onTtsStopped and onTtsStart skip
 * that check.
 */
package com.meituan.ai.speech.fusetts.callback

import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.log.TtsStatsLogger
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import java.util.HashMap

/**
 * As a singleton, the callbacks stored here are shared by every synthesis session in the process,
 * and setting one replaces the previous listener for all of them.
 */
object TtsEventDispatcher {

    /**
     * Gates the bookkeeping in onTaskStart and onTaskEnd; while it is false, those two methods do
     * nothing.
     */
    private val DEBUG: Boolean = false

    /**
     * Receives only init events from dispatchGlobalEvent. onInitComplete clears it, so later init
     * events reach no listener until it is set again.
     */
    private var initCallback: TTSCallback? = null
    /**
     * Receives session events from dispatchEvent and dispatchCacheEvent, and audio packets
     * directly from onDataReceived.
     */
    private var callback: TTSCallback? = null
    private var logTag = "CommonCallback"

    /**
     * The flag and the two counters below change only when DEBUG is true, and they pair
     * onTaskStart calls with onTaskEnd calls.
     */
    private var taskStarted  = false
    private var taskStartCount = 0
    private var taskEndCount = 0

    /**
     * The stats report carries the cache key and is skipped when the config is null, but the
     * callback is still notified in that case.
     */
    private fun dispatchCacheEvent(event: TtsEvent, synthesisConfig: ActualSynthesisConfig?, cacheKey: String) {
        // 上报内容
        synthesisConfig?.let {
            TtsStatsLogger.reportCacheEvent(it, event, cacheKey)
        }
        // 回调外部
        callback?.onEvent(event)
    }

    fun setCallback(callback: TTSCallback?) {
        this.callback = callback
    }

    // 初始化相关回调
    private fun dispatchGlobalEvent(event: TtsEvent) {
        // 上报内容
        TtsStatsLogger.reportGlobalEvent(null, event)
        // 回调外部
        initCallback?.onEvent(event)
    }

    fun setInitCallback(initCallback: TTSCallback?) {
        this.initCallback = initCallback
    }

    /**
     * A null config only reaches here from onTtsCompleted or onTtsFailed; the stats report is then
     * skipped, but the listener still gets the event.
     */
    private fun dispatchEvent(event: TtsEvent, synthesisConfig: ActualSynthesisConfig?) {
        // 上报内容
        synthesisConfig?.let {
            TtsStatsLogger.reportEvent(it, event)
        }
        // 回调外部
        callback?.onEvent(event)
    }

    /**
     * Model-download events go to stats only; neither callback is ever invoked for them.
     */
    private fun dispatchModelEvent(event: TtsEvent, model: String, resourceMD5: String?) {
        TtsStatsLogger.reportModeDownload(event, model, resourceMD5)
    }

    // 网络、存储相关内容
    fun onCacheFailed(synthesisConfig: ActualSynthesisConfig, errorCode: Int, message: String, cacheKey: String) {
        // Late events from a terminated session are logged and dropped, so the listener sees
        // nothing after termination. The same guard opens most of the session methods below.
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onCacheFailed filter stop")
            return
        }
        dispatchCacheEvent(TtsEvent(TtsEvent.EVENT_CACHE_SAVE_FAILED, synthesisConfig.sessionId, errorCode, message), synthesisConfig, cacheKey)
    }

    fun onCacheMatched(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onCacheMatched filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_CACHE_MATCHED, synthesisConfig.sessionId, "cache match"), synthesisConfig)
    }

    fun onCacheSaved(synthesisConfig: ActualSynthesisConfig, cacheKey: String) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onCacheSaved filter stop")
            return
        }
        dispatchCacheEvent(TtsEvent(TtsEvent.EVENT_CACHE_SAVE_END, synthesisConfig.sessionId, "cache saved"), synthesisConfig, cacheKey)
    }

    fun onCacheStart(synthesisConfig: ActualSynthesisConfig, cacheKey: String) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onCacheStart filter stop")
            return
        }
        dispatchCacheEvent(TtsEvent(TtsEvent.EVENT_CACHE_SAVE_START, synthesisConfig.sessionId, "start saved"), synthesisConfig, cacheKey)
    }

    // 合成的回调
    fun onDataReceived(synthesisConfig: ActualSynthesisConfig, data: ByteArray?, audioPacketIndex: Int) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onDataReceived filter stop")
            return
        }
        // Builds the event here instead of going through dispatchEvent, because the listener must
        // get every packet while stats get only one.
        var sessionId: String = synthesisConfig.sessionId
        var dataLen = 0
        val extras = HashMap<String, Any>()
        // When data is null, the extras lack audioPacketData and dataLen stays 0; audioPacketIndex
        // is always present.
        data?.let {
            extras["audioPacketData"]  = it
            dataLen = it.size
        }
        extras["audioPacketIndex"] = audioPacketIndex
        val event = TtsEvent(TtsEvent.EVENT_SYNTHESIS_DATA, sessionId, "Received data")
        event.extras = extras
        callback?.onEvent(event)
        // Only the first packet is reported. For example, packets 0, 1 and 2 give one report,
        // carrying packet 0's byte length.
        if (audioPacketIndex == 0) {
            TtsStatsLogger.reportData(synthesisConfig, event, audioPacketIndex, dataLen);
        }
    }

    fun onInitComplete(success: Boolean) {
        TtsFuseLogger.info(logTag, "onInitComplete isSuccess=$success")
        val message = "初始化完成:isSuccess=$success"
        val event = TtsEvent(TtsEvent.EVENT_INIT_COMPLETE, message)
        // 上报内容
        val extras = HashMap<String, Any>()
        // The extras carry the engine tag from TTSSdkState and the raw success flag alongside the
        // numeric arg.
        extras["engineVersion"] = TTSSdkState.extraTag
        extras["eventState"] = success
        event.extras = extras
        // 0 表示成功，-1 表示失败
        if (success) {
            event.arg = 0
        } else {
            event.arg = -1
        }
        // The init callback is cleared only after dispatch, so the listener still receives this
        // completion once; clearing it first would lose the event.
        dispatchGlobalEvent(event)
        initCallback = null
    }

    fun onInitFailed(errorCode: Int, message: String) {
        TtsFuseLogger.info(logTag, "onInitFailed code=$errorCode, message=$message")
        // Sends an empty session id because init has no session. Unlike onInitComplete, this
        // leaves initCallback set.
        dispatchGlobalEvent(TtsEvent(TtsEvent.EVENT_INIT_FAILED, "", errorCode, message))
    }

    fun onInitStart() {
        TtsFuseLogger.info(logTag, "onInitStart")
        dispatchGlobalEvent(TtsEvent(TtsEvent.EVENT_INIT_START, "开始进行初始"))
    }

    fun onModelDownloadFailed(
        model: String,
        resourceMD5: String?,
        code: Int,
        message: String
    ) {
        // The failure event carries the caller's error code and message plus the resource MD5. The
        // event codes in these three methods are literal values, not TtsEvent constants.
        dispatchModelEvent(
            TtsEvent(443, "", code, message),
            model,
            resourceMD5
        )
    }

    fun onModelDownloadStart(model: String) {
        // The start event passes a null MD5 to the download report.
        dispatchModelEvent(TtsEvent(441, "", "mode download start"), model, null);
    }

    fun onModelDownloadSucceed(model: String, resourceMD5: String?) {
        dispatchModelEvent(TtsEvent(442, "", "mode download succeed"), model, resourceMD5);
    }

    fun onPlayBuffer(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onPlayBuffer filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_BUFFER, synthesisConfig.sessionId, "play buffer"), synthesisConfig)
    }

    fun onPlayCompleted(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.infoWithSession(logTag, "onPlayCompleted filter stop", synthesisConfig)
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_COMPLETE, synthesisConfig.sessionId, "play complete"), synthesisConfig)
    }

    fun onPlayFailed(synthesisConfig: ActualSynthesisConfig,errorCode: Int, message: String) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onPlayFailed filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_FAILED, synthesisConfig.sessionId, errorCode, message), synthesisConfig)
    }

    fun onPlayPaused(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onPlayPaused filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_PAUSE, synthesisConfig.sessionId, "play paused"), synthesisConfig)
    }

    fun onPlayPlaying(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onPlayPlaying filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_PROGRESS, synthesisConfig.sessionId, "play start"), synthesisConfig)
    }

    fun onPlayReady(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onPlayReady filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_READY, synthesisConfig.sessionId, "play ready"), synthesisConfig)
    }

    fun onPlayStart(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onPlayStart filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_START, synthesisConfig.sessionId, "play start"), synthesisConfig)
    }

    fun onPlayStop(synthesisConfig: ActualSynthesisConfig) {
        // No terminated check here, so a stop is delivered even after the session has been
        // terminated.
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PLAY_STOP, synthesisConfig.sessionId, "play stop"), synthesisConfig)
    }

    // Synthesis
    fun onSynthesisComplete(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onSynthesisComplete filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_SYNTHESIS_COMPLETE, synthesisConfig.sessionId, "Synthesis Complete"), synthesisConfig)
    }

    fun onSynthesisFailed(synthesisConfig: ActualSynthesisConfig, errorCode: Int, message: String) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onSynthesisFailed filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_SYNTHESIS_FAILED, synthesisConfig.sessionId, errorCode, "Synthesis fail $message"), synthesisConfig)
    }

    fun onSynthesisStart(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onSynthesisStart filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_SYNTHESIS_START, synthesisConfig.sessionId, "Synthesis start"), synthesisConfig)
    }

    fun onTtsStop(synthesisConfig: ActualSynthesisConfig) {
        // Also unfiltered, so the stop request is always reported and forwarded.
        dispatchEvent(TtsEvent(TtsEvent.EVENT_STOP, synthesisConfig.sessionId, "TTS stop"), synthesisConfig)
    }

    fun onTtsStopped(synthesisConfig: ActualSynthesisConfig) {
        // Closes the network start/end pair opened in onTtsStart and records the result as true,
        // so a stopped session counts as a successful result.
        synthesisConfig?.let {
            NetLogger.reportSynthesisStartEnd(false, it)
            NetLogger.reportSynthesisResult(true, it)
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_STOPPED, synthesisConfig.sessionId, "TTS stop"), synthesisConfig)
    }

    fun onTtsPause(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onTTSPause filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_PAUSE, synthesisConfig.sessionId, "TTS Pause"), synthesisConfig)
    }

    fun onTtsResume(synthesisConfig: ActualSynthesisConfig) {
        if (synthesisConfig.isTerminated) {
            TtsFuseLogger.info(logTag, "onTTSResume filter stop")
            return
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_RESUME, synthesisConfig.sessionId, "TTS resume"), synthesisConfig)
    }

    fun onTtsStart(synthesisConfig: ActualSynthesisConfig) {
        synthesisConfig?.let {
            // Opens the network start/end record with true. onTtsStopped, onTtsCompleted and
            // onTtsFailed close it with false.
            NetLogger.reportSynthesisStartEnd(true, it)
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_START, synthesisConfig.sessionId, "TTS start"), synthesisConfig)
    }

    /**
     * Unlike the other session methods, this one accepts a null config and filters on
     * isSynthesizing rather than isTerminated. Completion is dropped while synthesis is still
     * running.
     */
    fun onTtsCompleted(synthesisConfig: ActualSynthesisConfig?) {
        val sessionId: String
        if (synthesisConfig != null) {
            if (synthesisConfig.isSynthesizing) {
                TtsFuseLogger.infoWithSession(logTag, "onTTSCompleted filter stop", synthesisConfig)
                return
            }
            sessionId = synthesisConfig.sessionId
            synthesisConfig?.let {
                NetLogger.reportSynthesisStartEnd(false, it)
                NetLogger.reportSynthesisResult(true, it)
            }
        } else {
            // With no config, the event gets an empty session id and no network report is made,
            // but dispatchEvent still notifies the listener.
            sessionId = ""
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_COMPLETED, sessionId, "tts Completed"), synthesisConfig)
    }

    /**
     * Follows the same null handling and isSynthesizing filter as onTtsCompleted, but reports the
     * result as false and forwards the caller's error code.
     */
    fun onTtsFailed(synthesisConfig: ActualSynthesisConfig?, errorCode: Int, message: String) {
        val sessionId: String
        if (synthesisConfig != null) {
            if (synthesisConfig.isSynthesizing) {
                TtsFuseLogger.info(logTag, "onTTSFailed filter stop")
                return
            }
            synthesisConfig.pitch = errorCode
            sessionId = synthesisConfig.sessionId
            synthesisConfig?.let {
                NetLogger.reportSynthesisStartEnd(false, it)
                NetLogger.reportSynthesisResult(false, it)
            }
        } else {
            sessionId = ""
        }
        dispatchEvent(TtsEvent(TtsEvent.EVENT_FAILED, sessionId, errorCode, message), synthesisConfig)
    }

    /**
     * Under DEBUG, it counts ends and logs two cases: an end without a start since the last end,
     * and end and start totals that differ. For example, start, end, end gives counts 1 and 2, so
     * both messages are logged on the second end.
     */
    fun onTaskEnd(config: ActualSynthesisConfig) {
        if (DEBUG) {
            taskEndCount++
            TtsFuseLogger.info(
                logTag,
                "onTaskEnd---------------------------------------?????----taskEndTimes=$taskEndCount, sessionId=${config.sessionId}"
            )
            if (!taskStarted) {
                TtsFuseLogger.info(logTag, "onTaskEnd-----------------------------出现连续两次End")
            }
            if (taskEndCount != taskStartCount) {
                TtsFuseLogger.info(logTag, "onTaskEnd-----------------------------Task开始和完成次数不一致")
            }
            taskStarted = false
        }
    }

    fun onTaskRestart(config: ActualSynthesisConfig) {
        if (config.isTerminated) {
            TtsFuseLogger.info(logTag, "onTaskRestart filter stop")
            return
        }
        // The message records whether the restarted task will run online, read from
        // config.isOnline.
        dispatchEvent(TtsEvent(TtsEvent.EVENT_TASK_RESTART, config.sessionId, "tts restart, will online=${config.isOnline}"), config)
    }

    /**
     * Takes only a session id, not a config, because it never dispatches an event. Under DEBUG, it
     * logs when two starts arrive with no end between them.
     */
    fun onTaskStart(sessionId: String) {
        if (DEBUG) {
            taskStartCount++
            TtsFuseLogger.info(
                logTag,
                "onTaskStart---------------------------------------!!!!!!----taskStartTimes=$taskStartCount, sessionId=$sessionId"
            )
            if (taskStarted) {
                TtsFuseLogger.info(logTag, "onTaskStart-----------------------------出现连续两次Start")
            }
            taskStarted = true
        }
    }
}
