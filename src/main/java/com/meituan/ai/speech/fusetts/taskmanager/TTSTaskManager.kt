/*
 * Runs text-to-speech tasks. startTTS marks the session started, checks two gates on
 * TTSDataManager, records the config in activeTasks and queues a SynthesisTask on a single-thread
 * executor. That task either plays audio or only synthesizes it, depending on taskMode. Playback
 * uses TrackFilePlayer for cached audio and AudioTrackVoicePlayer for live synthesis fed by
 * dataManager. Player callbacks arrive through playListener, which updates flags on the
 * ActualSynthesisConfig, forwards events to TtsEventDispatcher and ends the task through
 * setTaskEnd; an error callback instead switches between online and offline synthesis and restarts
 * it.
 */
package com.meituan.ai.speech.fusetts.taskmanager

import android.os.SystemClock
import com.meituan.ai.speech.fusetts.callback.TtsEventDispatcher
import com.meituan.ai.speech.fusetts.constant.ModeConstants
import com.meituan.ai.speech.fusetts.data.TTSDataManager
import com.meituan.ai.speech.fusetts.embed.EmbedHelper
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.player.play.AudioTrackVoicePlayer
import com.meituan.ai.speech.fusetts.player.play.TrackFilePlayer
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.sankuai.android.jarvis.Jarvis
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One file player and one voice player serve every task started here, so isPlayerBusy, pausePlay
 * and resumePlay act on whichever task currently holds them.
 */
class TTSTaskManager(private var dataManager: TTSDataManager) {

    private val tag = "TTSTaskManager"

    private val filePlayer: TrackFilePlayer = TrackFilePlayer()
    /**
     * The same instance is handed to dataManager.startSynthesisForPlay in startSynthesisAndPlay,
     * so synthesized audio for a live task is played here.
     */
    private var voicePlayer: AudioTrackVoicePlayer = AudioTrackVoicePlayer(dataManager)

    /**
     * The list is copy-on-write, so SynthesisTask.run can check membership on the executor thread
     * while callers add or remove configs. A config removed by cancelTTS or setTaskEnd before its
     * queued task runs is skipped.
     */
    private val activeTasks: MutableList<ActualSynthesisConfig> = CopyOnWriteArrayList()
    /**
     * With one thread, queued SynthesisTasks run one at a time in submission order, and each one's
     * taskMode write happens before the next task reads its config.
     */
    private val executor: ScheduledExecutorService = Jarvis.newSingleThreadScheduledExecutor("fuse_tts_task")

    /**
     * setTaskStart sets this flag. setTaskEnd and resetSessionState clear it. While it is false,
     * synthesisListener drops every event. A late complete or fail of a terminated task is dropped
     * even after a later task has set the flag again, so it cannot end that task.
     */
    private val sessionStarted = AtomicBoolean(false)

    // 0: 合成并播放, 1: 仅合成
    @Volatile
    var taskMode: Int = 0
        /**
         * Only SynthesisTask.run writes this, on the executor thread, while stopTTS reads it on
         * the caller's thread, hence the volatile. It holds the mode of the last task that ran, so
         * stopTTS applies that mode to whatever config it is given.
         */
        private set

    /**
     * Attached only for synthesis-only tasks through attachSynthesisListener. Start and data
     * events pass the session check only; complete and fail also check isTerminated and end the
     * task before dispatching.
     */
    private val synthesisListener: SynthesisEventListener = object : SynthesisEventListener {
        override fun dataSynthesisComplete(ttsActualSynConfig: ActualSynthesisConfig, isFinal: Boolean) {
            TtsFuseLogger.infoWithSession(tag, "onSynthesisComplete==mTtsTaskMode=$taskMode", ttsActualSynConfig)
            if (!sessionStarted.get() || ttsActualSynConfig.isTerminated) {
                return
            }
            // Ending first makes onTaskEnd reach the dispatcher before onSynthesisComplete. If a
            // handler of that event calls startTTS, its sessionStarted=true is therefore not
            // cleared afterwards.
            setTaskEnd(ttsActualSynConfig)
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onSynthesisComplete(ttsActualSynConfig)
        }

        override fun dataSynthesisFail(ttsActualSynConfig: ActualSynthesisConfig, code: Int, message: String) {
            TtsFuseLogger.infoWithSession(tag, "onSynthesisFailed, code=$code, message=$message", ttsActualSynConfig)
            if (!sessionStarted.get() || ttsActualSynConfig.isTerminated) {
                return
            }
            setTaskEnd(ttsActualSynConfig)
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onSynthesisFailed(ttsActualSynConfig, code, message)
        }

        override fun dataSynthesisReceiveData(
            ttsActualSynConfig: ActualSynthesisConfig,
            data: ByteArray?,
            index: Int
        ) {
            TtsFuseLogger.infoWithSession(
                tag,
                "onDataReceived, pkgIndex=" + index + "-dataSize=" + data?.size,
                ttsActualSynConfig
            )
            // Unlike complete and fail, data and start events are not filtered by isTerminated, so
            // they still pass for a terminated config while any session is marked started.
            if (!sessionStarted.get()) {
                return
            }
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onDataReceived(ttsActualSynConfig, data, index)
        }

        override fun dataSynthesisStart(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(tag, "onSynthesisStart", ttsActualSynConfig)
            if (!sessionStarted.get()) {
                return
            }
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onSynthesisStart(ttsActualSynConfig)
        }
    }

    /**
     * Registered on both players with the config's audioSource. Each callback fires the dispatcher
     * event in its body. The flags it sets on the config (isPrefetching, isAborted, isCompleted)
     * decide in onTaskWarning, onTaskRetry and onTaskCancel whether the whole TTS task ends.
     */
    private val playListener: SynthesisTaskCallback = object : SynthesisTaskCallback {
        override fun onTaskStart(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(tag, "onPlayPaused", ttsActualSynConfig)
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onPlayPaused(ttsActualSynConfig)
        }

        override fun onTaskError(ttsActualSynConfig: ActualSynthesisConfig, code: Int, message: String) {
            TtsFuseLogger.infoWithSession(tag, "onTryRestart", ttsActualSynConfig)
            ttsActualSynConfig.isFinished = true
            ttsActualSynConfig.retryCount = code
            // Nothing here calls setTaskEnd, so the config stays in activeTasks with the session
            // still started while it is restarted in the other synthesis mode.
            switchNetEmbedMode(ttsActualSynConfig)
        }

        override fun onTaskWarning(ttsActualSynConfig: ActualSynthesisConfig, code: Int, message: String) {
            TtsFuseLogger.infoWithSession(
                tag,
                "onPlayFailed, " + ttsActualSynConfig.isAborted + " " + ttsActualSynConfig.isCompleted + " code=" + code + ", message=" + message,
                ttsActualSynConfig
            )
            val ttsEventListener = TtsEventDispatcher.instance

            ttsEventListener.onPlayFailed(ttsActualSynConfig, code, message)
            ttsActualSynConfig.setPrefetching(false)

            // Example: an online config after onTaskFinish has isAborted=false and
            // isCompleted=true, so a warning ends the task and sends onTtsFailed. If onAudioData
            // arrived after onTaskFinish, isAborted is true, and only onPlayFailed is sent.
            if (!ttsActualSynConfig.isAborted && ttsActualSynConfig.isCompleted) {
                endTask(ttsActualSynConfig)
                ttsEventListener.onTtsFailed(ttsActualSynConfig, code, message)
            }
        }

        override fun onTaskPause(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(tag, "onPlayReady", ttsActualSynConfig)
            ttsActualSynConfig.setPrefetching(true)
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onPlayReady(ttsActualSynConfig)
        }

        override fun onTaskComplete(ttsActualSynConfig: ActualSynthesisConfig, inSynthesising: Boolean) {
            TtsFuseLogger.infoWithSession(
                tag,
                "onPlayStopped, isSynthesising=" + ttsActualSynConfig.isAborted,
                ttsActualSynConfig
            )
            val ttsEventListener = TtsEventDispatcher.instance
            // onPlayStop is sent only when the player reports it was still synthesizing;
            // isPrefetching is cleared either way.
            if (inSynthesising) {
                ttsEventListener.onPlayStop(ttsActualSynConfig)
            }
            ttsActualSynConfig.setPrefetching(false)
        }

        override fun onTaskResume(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(tag, "onPlayBuffer", ttsActualSynConfig)
            // No method in this class clears isInterrupted once it is set here.
            ttsActualSynConfig.isInterrupted = true
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onPlayBuffer(ttsActualSynConfig)
        }

        override fun onTaskStop(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(tag, "onPlayStart", ttsActualSynConfig)
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.apply {
                onPlayStart(ttsActualSynConfig)
                onPlayPlaying(ttsActualSynConfig)
            }
        }

        override fun onAudioData(ttsActualSynConfig: ActualSynthesisConfig, data: ByteArray?, index: Int) {
            // Online configs get isAborted from audio data arriving, while offline ones get it
            // from onTaskReady. The bytes themselves are not used here.
            if (ttsActualSynConfig.isOnline) {
                ttsActualSynConfig.isAborted = true
            }
        }

        override fun onTaskReady(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(
                tag,
                "onSynthesisStart " + ttsActualSynConfig.isPrefetching,
                ttsActualSynConfig
            )
            if (!ttsActualSynConfig.isOnline) {
                ttsActualSynConfig.setAborted(true)
            }
        }

        override fun onTaskRetry(ttsActualSynConfig: ActualSynthesisConfig, code: Int, message: String) {
            TtsFuseLogger.infoWithSession(
                tag, "onSynthesisFailed, code=" + code + ", message=" + message
                        + " isPlaying=" + ttsActualSynConfig.isPrefetching
                        + " isTaskStart=" + ttsActualSynConfig.isCompleted
                        + " isNetSyn=" + ttsActualSynConfig.isOnline, ttsActualSynConfig
            )
            ttsActualSynConfig.setAborted(false)

            // isPrefetching is set by onTaskPause and cleared by onTaskComplete, onTaskSkip,
            // onTaskWarning and onTaskFinish. So between a pause and those callbacks, a retry only
            // clears isAborted and logs.
            if (!ttsActualSynConfig.isPrefetching && ttsActualSynConfig.isCompleted) {
                endTask(ttsActualSynConfig)
                val ttsEventListener = TtsEventDispatcher.instance
                ttsEventListener.onTtsFailed(ttsActualSynConfig, code, message)
            }
        }

        override fun onTaskCancel(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(
                tag,
                "onSynthesisComplete " + ttsActualSynConfig.isPrefetching,
                ttsActualSynConfig
            )
            ttsActualSynConfig.setAborted(false)
            // Same prefetching rule as onTaskRetry, but ending does not require isCompleted, and
            // success is reported as onTtsCompleted.
            if (!ttsActualSynConfig.isPrefetching) {
                endTask(ttsActualSynConfig)
                val ttsEventListener = TtsEventDispatcher.instance
                ttsEventListener.onTtsCompleted(ttsActualSynConfig)
            }
        }

        override fun onTaskFinish(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(tag, "onTaskStart", ttsActualSynConfig)
            // Puts the config into the state the later warning and retry checks expect: not
            // prefetching, not aborted, completed.
            ttsActualSynConfig.setPrefetching(false)
            ttsActualSynConfig.setAborted(false)
            ttsActualSynConfig.setCompleted(true)
        }

        override fun onTaskSkip(ttsActualSynConfig: ActualSynthesisConfig) {
            TtsFuseLogger.infoWithSession(tag, "onPlayCompleted", ttsActualSynConfig)
            ttsActualSynConfig.setPrefetching(false)
            val ttsEventListener = TtsEventDispatcher.instance
            ttsEventListener.onPlayCompleted(ttsActualSynConfig)
            // Ends the task unconditionally, between onPlayCompleted and onTtsCompleted, so
            // observers see onTaskEnd in between.
            endTask(ttsActualSynConfig)
            ttsEventListener.onTtsCompleted(ttsActualSynConfig)
        }

        // isCompleted is cleared before ending. A later onTaskWarning or onTaskRetry for the same
        // config then fails its isCompleted check and does not end the task or send onTtsFailed
        // again.
        private fun endTask(config: ActualSynthesisConfig) {
            config.isCompleted = false
            setTaskEnd(config)
        }
    }

    /**
     * The direction comes from isOnlineSynthesis or isOfflineSynthesis; with neither set, no field
     * changes and the config is only restarted. Going offline disables the cache and swaps in an
     * embedded speaker and its sample rate.
     */
    fun switchNetEmbedMode(config: ActualSynthesisConfig) {
        val preIsNetSyn = config.isOnline
        // 判断模式 在线-->离线
        if (config.isOnlineSynthesis) {
            TtsFuseLogger.infoWithSession(tag, "synModeNetEmbedSwitch 在线 --> 离线", config)
            config.setOnline(false)
            config.setCacheEnabled(false)
            // 离线变量刷新
            val preSpeakerName = config.voiceName
            val preSampleRate = config.sampleRate
            // The speaker must be resolved before the sample rate, because getSampleRate reads the
            // new speakerName. The logged comparison is against voiceName, the value captured
            // before the switch.
            config.speakerName = EmbedHelper.instance.getEmbedVoiceName(
                config.voiceName,
                config.generateHeaders,
                config.dhHeaders
            )
            config.sampleRate = EmbedHelper.instance.getSampleRate(config.speakerName, config.intOptions)
            if (config.speakerName != preSpeakerName) {
                TtsFuseLogger.infoWithSession(
                    tag,
                    "synModeNetEmbedSwitch $preSpeakerName --> ${config.speakerName}",
                    config
                )
            }
            if (config.sampleRate != preSampleRate) {
                TtsFuseLogger.infoWithSession(
                    tag,
                    "synModeNetEmbedSwitch $preSampleRate --> ${config.sampleRate}",
                    config
                )
            }
            // "pcm" maps to PRIMARY_MODE, the only format startSynthesisAndPlay plays. Without
            // it, the restarted task would end as a play failure.
            config.audioFormat = "pcm"
        } else if (config.isOfflineSynthesis) {
            TtsFuseLogger.infoWithSession(tag, "synModeNetEmbedSwitch 离线 --> 在线", config)
            config.setOnline(true)
        }
        // Runs only when isOnline actually flipped. For example, a config with neither mode flag
        // set keeps its isOnline value and skips this call.
        if (preIsNetSyn != config.isOnline) {
            dataManager.isStopAllowed(config)
        }
        // The restart goes straight to startSynthesisAndPlay through dispatchTaskEnd, so the cache
        // is never consulted on a switch.
        dispatchTaskEnd(config)
    }

    /**
     * @param format 音频格式
     * @return 对应的音频类型, 不支持的格式返回 -1
     */
    fun formatToAudioType(format: String): Int {
        val audioType: Int
        // Matching is exact and case-sensitive, so "PCM" or "pcm " yields -1. Only PRIMARY_MODE
        // has a play branch in startPlayData and startSynthesisAndPlay.
        when (format) {
            "pcm" -> audioType = ModeConstants.PRIMARY_MODE
            "mp3" -> audioType = ModeConstants.SECONDARY_MODE
            else -> audioType = -1
        }
        return audioType
    }

    fun isSessionStarted(): Boolean {
        TtsFuseLogger.debug(tag, "SessionStarting checkReCall: " + sessionStarted.get())
        return sessionStarted.get()
    }

    /**
     * Busy means the voice player is playing or the file player's track is ready. When neither
     * holds, pausePlay and resumePlay return without touching either player.
     */
    fun isPlayerBusy(): Boolean {
        if (voicePlayer.isPlaying) {
            TtsFuseLogger.error(tag, "Voice AudioTrack播放器正在使用中")
            return true
        }
        if (filePlayer.isTrackReady) {
            TtsFuseLogger.error(tag, "File AudioTrack播放器正在使用中")
            return true
        }
        TtsFuseLogger.debug(tag, "checkCanPlay 播放器可用")
        return false
    }

    fun pausePlay(config: ActualSynthesisConfig?) {
        TtsFuseLogger.infoWithSession(tag, "pausePlay", config)
        if (!isPlayerBusy()) {
            return
        }
        // The player is chosen by isFileMode. A null config does nothing even while a player is
        // busy.
        config?.let {
            if (it.isFileMode) {
                filePlayer.pausePlay(it)
            } else {
                voicePlayer.pausePlay(it)
            }
        }
    }

    /**
     * Sends onTaskRestart and then restarts the same config. Neither activeTasks nor isStopped is
     * checked on this path.
     */
    fun dispatchTaskEnd(config: ActualSynthesisConfig) {
        TtsEventDispatcher.instance.onTaskRestart(config)
        startSynthesisAndPlay(config)
    }

    fun startPlayData(config: ActualSynthesisConfig, data: ArrayList<Byte>) {
        TtsFuseLogger.infoWithSession(tag, "realStartPlayData data=" + data.size, config)
        TtsEventDispatcher.instance.onCacheMatched(config)
        when (formatToAudioType(config.audioFormat)) {
            ModeConstants.PRIMARY_MODE -> {
                //缓存数据直接缓存播放器
                config.running = true
                // Cached playback has no synthesis phase, so the first-packet and end times are
                // both taken from the monotonic clock at play start.
                config.firstPacketTime = SystemClock.elapsedRealtime()
                config.setEndTime(SystemClock.elapsedRealtime())
                filePlayer.setCallback(config.audioSource, playListener)
                filePlayer.startPlayCache(config, data)
            }
        }
    }

    fun startSynthesisAndPlay(config: ActualSynthesisConfig) {
        TtsFuseLogger.infoWithSession(tag, "realStartSynthesisAndPlay", config)
        val audioType = formatToAudioType(config.audioFormat)
        // running is false for live synthesis and true for cached playback, as set in
        // startPlayData.
        config.running = false
        when (audioType) {
            ModeConstants.PRIMARY_MODE -> {
                // The callback is registered and the player started before dataManager starts
                // synthesis into it.
                voicePlayer.setCallback(config.audioSource, playListener)
                voicePlayer.startPlaySynthesis(config)
                dataManager.startSynthesisForPlay(config, voicePlayer)
            }
            else -> {
                // The voice player plays pcm only, so any other format ends the task as a play
                // failure.
                setTaskEnd(config)
                TtsEventDispatcher.instance.onTtsFailed(config, 605401, "暂不支持播放该音频格式")
            }
        }
    }

    fun stopTTS(config: ActualSynthesisConfig?) {
        TtsFuseLogger.infoWithSession(
            tag,
            "realStopTTS mTtsTaskMode=$taskMode, mCurrentPlayMode=" + (config?.isFileMode),
            config
        )
        // Synthesis is stopped first in both modes. In synthesis-only mode, the session flag is
        // cleared only when isSynthesisAllowed passes.
        dataManager.stopSynthesis(config)
        // This branch neither sends onTaskEnd nor removes the config from activeTasks; cancelTTS
        // handles the removal itself.
        if (taskMode == 1) {
            if (dataManager.isSynthesisAllowed(config)) {
                if (sessionStarted.get()) {
                    resetSessionState()
                }
            }
        } else {
            config?.let {
                if (config.isFileMode) {
                    voicePlayer.pausePlay(config)
                    filePlayer.stopPlay(config)
                } else {
                    voicePlayer.pausePlay(config)
                    voicePlayer.stopPlay(config)
                }
            }
            // Runs for a null config too: sessionStarted is still cleared, but no onTaskEnd is
            // sent.
            setTaskEnd(config)
        }
    }

    /**
     * Unlike setTaskEnd, this sends no event, leaves activeTasks and the config untouched, and
     * only clears the flag.
     */
    fun resetSessionState() {
        sessionStarted.set(false)
        TtsFuseLogger.debug(tag, "SessionStarting resetTaskEnd  " + sessionStarted.get())
    }

    fun resumePlay(config: ActualSynthesisConfig?) {
        TtsFuseLogger.infoWithSession(tag, "resumePlay", config)
        if (!isPlayerBusy()) {
            return
        }
        // Mirrors pausePlay: isFileMode picks the player, and a null config is ignored.
        config?.let {
            if (it.isFileMode) {
                filePlayer.resumePlay(it)
            } else {
                voicePlayer.resumePlay(it)
            }
        }
    }

    /**
     * The flag is shared by all configs, so ending any one config stops synthesisListener
     * forwarding for every task. setStopped(true) makes a still-queued SynthesisTask for this
     * config skip.
     */
    fun setTaskEnd(config: ActualSynthesisConfig?) {
        sessionStarted.set(false)
        activeTasks.remove(config)
        config?.run {
            TtsFuseLogger.infoWithSession(tag, "SessionStarting setTaskEnd: ${sessionStarted.get()}", this)
            TtsEventDispatcher.instance.onTaskEnd(this)
            this.setStopped(true)
        }
    }

    fun setTaskStart(sessionId: String) {
        // Set before startTTS checks its gates, so a refused start can go through setTaskEnd and
        // still send onTaskEnd.
        sessionStarted.set(true)
        TtsFuseLogger.debug(tag, "SessionStarting setTaskStart: ${sessionStarted.get()} $sessionId")
        TtsEventDispatcher.instance.onTaskStart(sessionId)
    }

    fun startActualSynthesisAndPlay(config: ActualSynthesisConfig) {
        // 先查缓存，有缓存直接播放
        TtsFuseLogger.infoWithSession(tag, "startActualSynthesisAndPlay text=" + config.text, config)
        if (config.isCacheEnabled) {
            val cacheData = dataManager.getCachedAudio(config)
            TtsFuseLogger.infoWithSession(tag, "startActualSynthesisAndPlay --- cacheData=" + cacheData.size, config)
            // An empty cache result falls back to live synthesis, as does a disabled cache.
            if (cacheData.size > 0) {
                startPlayData(config, cacheData)
            } else {
                startSynthesisAndPlay(config)
            }
        } else {
            startSynthesisAndPlay(config)
        }
    }

    fun startTTS(ttsActualSynConfig: ActualSynthesisConfig) {
        TtsFuseLogger.infoWithSession(tag, "startTTS", ttsActualSynConfig)
        setTaskStart(ttsActualSynConfig.sessionId)

        // Both gates must pass. The task is only queued, so the caller returns before synthesis or
        // playback begins.
        if (dataManager.isPlayAllowed(ttsActualSynConfig)) {
            if (dataManager.isStopAllowed(ttsActualSynConfig)) {
                activeTasks.add(ttsActualSynConfig)
                executor.submit(SynthesisTask(ttsActualSynConfig))
                return
            }
        }
        setTaskEnd(ttsActualSynConfig)
        // On refusal, onTaskEnd (sent from setTaskEnd) precedes onTtsFailed with code 605301.
        TtsEventDispatcher.instance.onTtsFailed(ttsActualSynConfig, 605301, "暂不能合成")
    }

    fun cancelTTS(config: ActualSynthesisConfig?) {
        // Removal happens before stopping, so a queued SynthesisTask for this config is skipped
        // even in synthesis-only mode, where stopTTS itself leaves activeTasks unchanged.
        activeTasks.remove(config)
        stopTTS(config)
    }

    fun attachSynthesisListener(config: ActualSynthesisConfig) {
        dataManager.startOnlySynthesis(config, synthesisListener)
    }

    fun releaseResources() {
        // Shutdown accepts no new tasks but lets already queued SynthesisTasks run.
        executor.shutdown()
        dataManager?.releaseEngine()
    }

    inner class SynthesisTask(private val config: ActualSynthesisConfig) : Runnable {
        override fun run() {
            TtsFuseLogger.infoWithSession(tag, "TTSTask start", config)
            // A config that was cancelled, ended, already synthesizing or stopped between submit
            // and run is skipped without any event.
            if (config in activeTasks && !config.isSynthesizing && !config.isStopped) {
                taskMode = config.speed

                // 0 plays, 1 only synthesizes. Any other value starts nothing, while the config
                // stays in activeTasks and the session stays marked started.
                when (taskMode) {
                    0 -> startActualSynthesisAndPlay(config)
                    1 -> attachSynthesisListener(config)
                }
                TtsFuseLogger.infoWithSession(tag, "TTSTask start-end", config)
            }
        }
    }
}
