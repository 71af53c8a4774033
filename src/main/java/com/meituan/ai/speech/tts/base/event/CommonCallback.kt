/*
 * Routes engine-init, synthesis, cache, model-download, playback and task-outcome notifications
 * through one object. Each notification is wrapped in a TTSEvent, reported through TTSLingxiReport
 * and in some cases NetLogger, and then forwarded to a user callback. Init events go to a separate
 * init callback, which is dropped after a successful init, while task events go to
 * userTTSCallback. Most task events are discarded once the TTSActualSynConfig reports
 * isTaskFinish, so a finished task stops emitting progress. Final outcomes are filtered on isStop
 * instead, and start and stop events have no filter. Model download events are only reported.
 */
package com.meituan.ai.speech.tts.base.event

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.log.NetLogger
import com.meituan.ai.speech.tts.base.log.TTSLingxiReport

object CommonCallback {
    private const val TAG = "CommonCallback"
    /**
     * Bookkeeping read only while isTestTask is true: onTaskStart and onTaskEnd count their calls
     * and use isStarting to spot two starts or two ends in a row.
     */
    private var taskStartTimes = 0
    private var taskEndTimes = 0
    private var isStarting = false
    private val isTestTask = false

    /**
     * Receives the task events forwarded by eventReportTtsCallback, eventCacheReportTtsCallback
     * and onDataReceived; when it is null, events are still reported but reach no user.
     */
    private var userTTSCallback: TTSCallback? = null
    /**
     * Receives only init events; onInitComplete clears it, so a later init needs it set again.
     */
    private var userTTSInitCallback: TTSCallback? = null

    /**
     * The field is read at event time, so replacing it redirects later events of a task that is
     * already running.
     */
    fun setUserTTSCallback(ttsCallback: TTSCallback?) {
        userTTSCallback = ttsCallback
    }

    fun setUserTTSInitCallback(ttsCallback: TTSCallback?) {
        userTTSInitCallback = ttsCallback
    }

    /**
     * Reports first and then notifies the user; the report is skipped when the config is null,
     * which onTTSCompleted and onTTSFailed can pass, but the user callback still fires.
     */
    private fun eventReportTtsCallback(event: TTSEvent, actualSynConfig: TTSActualSynConfig?) {
        if (actualSynConfig != null) {
            TTSLingxiReport.ttsEventReport(actualSynConfig, event)
        }
        if (userTTSCallback != null) {
            userTTSCallback!!.onEvent(event)
        }
    }

    /**
     * Model download events reach only TTSLingxiReport; neither user callback sees them.
     */
    private fun eventModeDownLoadReportTtsCallback(event: TTSEvent, modelName: String, modeId: String?) {
        TTSLingxiReport.ttsModeDownLoadEventReport(event, modelName, modeId)
    }

    /**
     * Works like eventReportTtsCallback but reports through the cache channel, passing the
     * caller's cache key as traceId.
     */
    private fun eventCacheReportTtsCallback(
        event: TTSEvent,
        ttsActualSynConfig: TTSActualSynConfig?,
        traceId: String,
    ) {
        if (ttsActualSynConfig != null) {
            TTSLingxiReport.ttsCacheEventReport(ttsActualSynConfig, event, traceId)
        }
        if (userTTSCallback != null) {
            userTTSCallback!!.onEvent(event)
        }
    }

    /**
     * Init events are reported without a config and go only to the init callback.
     */
    private fun eventReportInitCallback(event: TTSEvent) {
        TTSLingxiReport.ttsCallbackEventReport(null, event)
        if (userTTSInitCallback != null) {
            userTTSInitCallback!!.onEvent(event)
        }
    }

    /**
     * 引擎初始化开始
     */
    fun onInitStart() {
        LocalLogger.i(TAG, "onInitStart")
        eventReportInitCallback(TTSEvent(TTSEvent.EVENT_INIT_START, "开始进行初始"))
    }

    /**
     * 引擎初始化完成
     */
    fun onInitComplete() {
        LocalLogger.i(TAG, "onInitComplete")
        eventReportInitCallback(TTSEvent(TTSEvent.EVENT_INIT_COMPLETE, "初始化完成"))
        // Cleared only on success, so after onInitFailed the same callback keeps receiving later
        // init events.
        userTTSInitCallback = null
    }

    /**
     * 引擎初始化失败
     */
    fun onInitFailed(errorCode: Int, message: String) {
        LocalLogger.i(TAG, "onInitFailed code=$errorCode, message=$message")
        eventReportInitCallback(TTSEvent(TTSEvent.EVENT_INIT_FAILED, "", errorCode, message))
    }

    fun onTaskStart(sessionId: String) {
        // A start that arrives while isStarting is still set means the previous start never saw a
        // matching onTaskEnd.
        if (isTestTask) {
            taskStartTimes++
            LocalLogger.i(
                TAG,
                "onTaskStart---------------------------------------!!!!!!----taskStartTimes=" + taskStartTimes + ", sessionId=" + sessionId
            )
            if (isStarting) {
                LocalLogger.i(TAG, "onTaskStart-----------------------------出现连续两次Start")
            }
            isStarting = true
        }
    }

    /**
     * 任务结束
     *
     * @param ttsActualSynConfig actualConfig
     */
    fun onTaskEnd(ttsActualSynConfig: TTSActualSynConfig) {
        // Mirror of onTaskStart: an end with no open start, or end and start totals that differ,
        // is logged, and isStarting is cleared either way.
        if (isTestTask) {
            taskEndTimes++
            LocalLogger.i(
                TAG,
                "onTaskEnd---------------------------------------?????----taskEndTimes=" + taskEndTimes + ", sessionId=" + ttsActualSynConfig.getSessionId()
            )
            if (!isStarting) {
                LocalLogger.i(TAG, "onTaskEnd-----------------------------出现连续两次End")
            }
            if (taskEndTimes != taskStartTimes) {
                LocalLogger.i(TAG, "onTaskEnd-----------------------------Task开始和完成次数不一致")
            }
            isStarting = false
        }
    }

    /**
     * 合成开始
     */
    fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        // Filtered once the task is finished, so synthesis events from a finished task reach
        // neither the report nor the user.
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onSynthesisStart filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_SYNTHESIS_START, ttsActualSynConfig.getSessionId(), "Synthesis start"),
            ttsActualSynConfig
        )
    }

    /**
     * 合成结束
     */
    fun onSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onSynthesisComplete filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_SYNTHESIS_COMPLETE, ttsActualSynConfig.getSessionId(), "Synthesis Complete"),
            ttsActualSynConfig
        )
    }

    /**
     * 合成失败
     */
    fun onSynthesisFailed(
        ttsActualSynConfig: TTSActualSynConfig,
        errorCode: Int,
        message: String,
    ) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onSynthesisFailed filter stop")
            return
        }
        // The caller's message gets a prefix; for example, "timeout" becomes "Synthesis fail
        // timeout".
        eventReportTtsCallback(
            TTSEvent(
                TTSEvent.EVENT_SYNTHESIS_FAILED,
                ttsActualSynConfig.getSessionId(),
                errorCode,
                "Synthesis fail $message"
            ),
            ttsActualSynConfig
        )
    }

    /**
     * 接收到数据
     */
    fun onDataReceived(ttsActualSynConfig: TTSActualSynConfig, data: ByteArray?, index: Int) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onDataReceived filter stop")
            return
        }
        // With null data the event carries only the index, and the report sees size 0.
        var size = 0
        val info: MutableMap<String, Any?> = HashMap()
        if (data != null) {
            info["audioPacketData"] = data
            size = data.size
        }
        info["audioPacketIndex"] = index
        val event = TTSEvent(TTSEvent.EVENT_SYNTHESIS_DATA, ttsActualSynConfig.getSessionId(), "Received data")
        event.info = info
        // The user is told about every packet, but only index 0 is reported, with its byte size;
        // packets 0, 1 and 2 give three user events and one report.
        if (userTTSCallback != null) {
            userTTSCallback!!.onEvent(event)
        }
        if (index == 0) {
            TTSLingxiReport.ttsDataReceivedEventReport(ttsActualSynConfig, event, index, size)
        }
    }

    /**
     * 音频开始播放
     */
    fun onTTSStart(ttsActualSynConfig: TTSActualSynConfig) {
        // Not filtered on isTaskFinish; it uploads the start/end event with true here, while
        // onTTSCompleted, onTTSFailed and onTTSStop upload it with false.
        NetLogger.uploadTTSStartEndEvent(true, ttsActualSynConfig)
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_START, ttsActualSynConfig.getSessionId(), "TTS start"),
            ttsActualSynConfig
        )
    }

    /**
     * 要缓存了，这里做一些衔接
     */
    fun onCacheStart(ttsActualSynConfig: TTSActualSynConfig, cacheKey: String) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onCacheStart filter stop")
            return
        }
        // The cache key travels to the report as the traceId, together with the config.
        eventCacheReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_CACHE_SAVE_START, ttsActualSynConfig.getSessionId(), "start saved"),
            ttsActualSynConfig,
            cacheKey
        )
    }

    /**
     * 缓存完成
     */
    fun onCacheSaved(ttsActualSynConfig: TTSActualSynConfig, cacheKey: String) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onCacheSaved filter stop")
            return
        }
        eventCacheReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_CACHE_SAVE_END, ttsActualSynConfig.getSessionId(), "cache saved"),
            ttsActualSynConfig,
            cacheKey
        )
    }

    /**
     * 命中缓存
     */
    fun onCacheMatched(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onCacheMatched filter stop")
            return
        }
        // Cache hits use the normal report channel instead of the cache channel, so no cache key
        // is reported.
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_CACHE_MATCHED, ttsActualSynConfig.getSessionId(), "cache match"),
            ttsActualSynConfig
        )
    }


    /**
     * 缓存失败
     */
    fun onCacheFailed(
        ttsActualSynConfig: TTSActualSynConfig,
        errorCode: Int,
        message: String,
        cacheKey: String,
    ) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onCacheFailed filter stop")
            return
        }
        // Unlike onSynthesisFailed, the caller's message is passed through without a prefix.
        eventCacheReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_CACHE_SAVE_FAILED, ttsActualSynConfig.getSessionId(), errorCode, message),
            ttsActualSynConfig,
            cacheKey
        )
    }

    /**
     * 模型下载 start
     */
    fun onModeDownloadStart(modelName: String) {
        // Passes null for the model id; the succeed and failed variants pass the caller's modeId.
        eventModeDownLoadReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_MODE_DOWNLOAD_START, "", "mode download start"),
            modelName, null
        )
    }

    /**
     * 模型下载 succeed
     */
    fun onModeDownloadSucceed(modelName: String, modeId: String?) {
        eventModeDownLoadReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_MODE_DOWNLOAD_SUCCEED, "", "mode download succeed"),
            modelName, modeId
        )
    }


    /**
     * 模型下载 failed
     */
    fun onModeDownloadFailed(modelName: String, modeId: String?, errorCode: Int, message: String) {
        eventModeDownLoadReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_MODE_DOWNLOAD_FAILED, "", errorCode, message),
            modelName, modeId
        )
    }

    /**
     * 准备从头播放
     */
    fun onPlayReady(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onPlayReady filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_READY, ttsActualSynConfig.getSessionId(), "play ready"),
            ttsActualSynConfig
        )
    }

    /**
     * 播放停止
     */
    fun onPlayStopped(ttsActualSynConfig: TTSActualSynConfig) {
        // Delivered even after the task is finished, unlike the other playback events here.
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_STOP, ttsActualSynConfig.getSessionId(), "play stop"),
            ttsActualSynConfig
        )
    }

    /**
     * 播放有缓存数据
     */
    fun onPlayBuffer(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onPlayBuffer filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_BUFFER, ttsActualSynConfig.getSessionId(), "play buffer"),
            ttsActualSynConfig
        )
    }

    /**
     * 音频开始播放
     */
    fun onPlayStart(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onPlayStart filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_START, ttsActualSynConfig.getSessionId(), "play start"),
            ttsActualSynConfig
        )
    }

    /**
     * 音频播放中
     */
    fun onPlayPlaying(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onPlayPlaying filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_PLAYING, ttsActualSynConfig.getSessionId(), "play start"),
            ttsActualSynConfig
        )
    }

    /**
     * 音频暂停播放
     */
    fun onPlayPaused(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onPlayPaused filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_PAUSE, ttsActualSynConfig.getSessionId(), "play paused"),
            ttsActualSynConfig
        )
    }

    /**
     * 播放完成
     */
    fun onPlayCompleted(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onPlayCompleted filter stop", ttsActualSynConfig.getSessionId())
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_COMPLETE, ttsActualSynConfig.getSessionId(), "play complete"),
            ttsActualSynConfig
        )
    }

    /**
     * 播放失败
     */
    fun onPlayFailed(ttsActualSynConfig: TTSActualSynConfig, errorCode: Int, message: String) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onPlayFailed filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PLAY_FAILED, ttsActualSynConfig.getSessionId(), errorCode, message),
            ttsActualSynConfig
        )
    }

    /**
     * 音频播放暂停
     */
    fun onTTSPause(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onTTSPause filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_PAUSE, ttsActualSynConfig.getSessionId(), "TTS Pause"),
            ttsActualSynConfig
        )
    }

    /**
     * 音频播放继续
     */
    fun onTTSResume(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onTTSResume filter stop")
            return
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_RESUME, ttsActualSynConfig.getSessionId(), "TTS resume"),
            ttsActualSynConfig
        )
    }

    /**
     * TTS 播放结束
     */
    fun onTTSCompleted(ttsActualSynConfig: TTSActualSynConfig?) {
        // With no config, the session id stays empty and the event goes to the user without being
        // reported or uploaded.
        var sessionId = ""
        if (ttsActualSynConfig != null) {
            // Filtered on isStop, not isTaskFinish, so a completion is still delivered for a task
            // whose isTaskFinish is set while isStop is not.
            if (ttsActualSynConfig.isStop) {
                LocalLogger.i(TAG, "onTTSCompleted filter stop", ttsActualSynConfig.getSessionId())
                return
            }
            sessionId = ttsActualSynConfig.getSessionId()
            // Uploads the end marker and then a finish event marked true.
            NetLogger.uploadTTSStartEndEvent(false, ttsActualSynConfig)
            NetLogger.uploadTTSFinishEvent(true, ttsActualSynConfig)
        }
        eventReportTtsCallback(TTSEvent(TTSEvent.EVENT_COMPLETED, sessionId, "tts Completed"), ttsActualSynConfig)
    }

    fun onTTSFailed(ttsActualSynConfig: TTSActualSynConfig?, errorCode: Int, message: String) {
        var sessionId = ""
        if (ttsActualSynConfig != null) {
            if (ttsActualSynConfig.isStop) {
                LocalLogger.i(TAG, "onTTSFailed filter stop")
                return
            }
            // Stores the error code on the config before the end and failed-finish uploads run
            // with that config.
            ttsActualSynConfig.setSynthesisAndPlayErrorCode(errorCode)
            sessionId = ttsActualSynConfig.getSessionId()
            NetLogger.uploadTTSStartEndEvent(false, ttsActualSynConfig)
            NetLogger.uploadTTSFinishEvent(false, ttsActualSynConfig)
        }
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_FAILED, sessionId, errorCode, message),
            ttsActualSynConfig
        )
    }

    fun onTTSStop(ttsActualSynConfig: TTSActualSynConfig) {
        // Unfiltered: the stop is uploaded as an end marker plus a finish marked true, and then
        // delivered as EVENT_STOPPED.
        NetLogger.uploadTTSStartEndEvent(false, ttsActualSynConfig)
        NetLogger.uploadTTSFinishEvent(true, ttsActualSynConfig)
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_STOPPED, ttsActualSynConfig.getSessionId(), "TTS stop"),
            ttsActualSynConfig
        )
    }

    fun onTTSStopCall(ttsActualSynConfig: TTSActualSynConfig) {
        // Sends EVENT_STOP, distinct from onTTSStop's EVENT_STOPPED, with no NetLogger upload and
        // no filter.
        eventReportTtsCallback(
            TTSEvent(TTSEvent.EVENT_STOP, ttsActualSynConfig.getSessionId(), "TTS stop"),
            ttsActualSynConfig
        )
    }

    /**
     * 因断网条件切换到在线合成
     */
    fun onTaskRestart(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.i(TAG, "onTaskRestart filter stop")
            return
        }
        // Appends the config's onlineSynMode value to the message, so the receiver can see which
        // synthesis mode the restarted task will use.
        eventReportTtsCallback(
            TTSEvent(
                TTSEvent.EVENT_TASK_RESTART,
                ttsActualSynConfig.getSessionId(),
                "tts restart, will online=" + ttsActualSynConfig.onlineSynMode
            ), ttsActualSynConfig
        )
    }

}
