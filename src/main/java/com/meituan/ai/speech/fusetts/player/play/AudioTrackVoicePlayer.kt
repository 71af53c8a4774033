/*
 * Plays synthesized speech through a TrackPlayer and reports each stage to a
 * SynthesisTaskCallback. Synthesis events arrive through the SynthesisStartListener methods and
 * are forwarded to that callback. startPlaySynthesis marks the config flushed and prepares the
 * player with the config's device and sample rate, so a later onTaskStart can start a play thread.
 * That thread pulls bytes from TTSDataManager.feedAudioBuffer and writes them to the player until
 * the data ends, an error occurs or the thread is replaced. Control between threads rests on the
 * volatile playThread, the shared retryCount and the flushed and cancelled flags on each
 * ActualSynthesisConfig.
 */
package com.meituan.ai.speech.fusetts.player.play

import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.data.TTSDataManager
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.player.tracker.AudioTrackParam
import com.meituan.ai.speech.fusetts.player.tracker.TrackPlayer
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.taskmanager.SynthesisStartListener
import com.meituan.ai.speech.fusetts.taskmanager.SynthesisTaskCallback
import com.sankuai.android.jarvis.Jarvis
import java.util.concurrent.atomic.AtomicInteger

/**
 * 播放管理类：接收音频数据播放，管理TrackPlayer
 */
class AudioTrackVoicePlayer(var dataManager: TTSDataManager) : SynthesisStartListener {
    private val tag = "AudioTrackVoicePlay"
    /**
     * Stays null until setCallback runs; every report uses a safe call, so events before that are
     * dropped.
     */
    private var callback: SynthesisTaskCallback? = null
    /**
     * One player serves every session; startSynthesisForPlay releases and re-prepares it for each
     * new config.
     */
    private var player = TrackPlayer()
    /**
     * Read by the play thread on each loop pass to check that it is still the current writer, so a
     * write from another thread must be seen at once.
     */
    @Volatile
    private var playThread: Thread? = null
    /**
     * Limit on consecutive -1 (buffering) reads before playback is stopped with an error.
     */
    private val maxRetryCount = 20;
    /**
     * Shared by all play threads of this instance; every terminal branch resets it to 0 so the
     * next session starts fresh.
     */
    private val retryCount = AtomicInteger(0)
    /**
     * Must be called before synthesis events arrive; the stream type is set on the player before
     * it is prepared.
     */
    fun setCallback(streamType: Int, callback: SynthesisTaskCallback) {
        this.callback = callback
        player.streamType = streamType
    }

    /**
     * 合成开始
     */
    override fun dataSynthesisStart(ttsActualSynConfig: ActualSynthesisConfig) {
        callback?.onTaskReady(ttsActualSynConfig)
    }
    /**
     * Returns true for any code, so in handleVoiceFailure the outcome rests on the other
     * conditions.
     */
    private fun isSwitchableCode(code: Int):Boolean {
        return true
    }
    /**
     * 合成数据接收
     */
    override fun dataSynthesisReceiveData(
        ttsActualSynConfig: ActualSynthesisConfig,
        data: ByteArray?,
        length: Int
    ) {
        // 将数据投递给回调
        callback?.onAudioData(ttsActualSynConfig, data, length)
    }

    /**
     * 合成完成
     */
    override fun dataSynthesisComplete(
        ttsActualSynConfig: ActualSynthesisConfig,
        isCompleted: Boolean
    ) {
        // Forwards onTaskCancel whether or not isCompleted is true.
        callback?.onTaskCancel(ttsActualSynConfig)
    }

    /**
     * 合成失败
     */
    override fun dataSynthesisFail(
        ttsActualSynConfig: ActualSynthesisConfig,
        code: Int,
        message: String
    ) {
        TtsFuseLogger.debugWithSession(tag,"dataSynthesisFail==code=$code, message=$message",ttsActualSynConfig)
        // A failure reported while the config is still synthesizing is only logged.
        if (ttsActualSynConfig.isSynthesizing()){
            return
        }
        handleVoiceFailure(ttsActualSynConfig, code, message); // 检查是否需要切换
    }

    /**
     * Example: a flushed, streaming, online config with code 500 stops playback and reports
     * onTaskError; the same config with code 605424 takes the else branch, stops and reports
     * onTaskRetry; code 605352 in the else branch is only logged.
     */
    private fun handleVoiceFailure(synConfig: ActualSynthesisConfig, code: Int, message: String) {
        if (synConfig.isFlushed()
            && synConfig.isStreamingMode()
            && isFallbackAvailable(synConfig)
            && isSwitchableCode(code)
            && code != 605424
            && code != 605425
        ) {
            TtsFuseLogger.debugWithSession(
                tag,
                "checkVoiceFailed~~切换，code=" + code + ", message=" + message,
                synConfig
            )
            realStopPlay(synConfig)
            callback?.onTaskError(synConfig, code, message)
        } else {
            TtsFuseLogger.debugWithSession(
                tag,
                "checkVoiceFailed~~不支持切换，" + synConfig.isFlushed() + " " + synConfig.isStreamingMode() + " " + isFallbackAvailable(
                    synConfig
                ) + " " + isSwitchableCode(code) + " code=" + code + ", message=" + message,
                synConfig
            )
            if (code != 605352) {
                realStopPlay((synConfig))
                callback?.onTaskRetry(synConfig, code, message)
            }
        }
    }

    /**
     * True when the config is either offline or online synthesis.
     */
    private fun isFallbackAvailable(synConfig: ActualSynthesisConfig): Boolean {
        return  synConfig.isOfflineSynthesis()|| synConfig.isOnlineSynthesis()
    }


    /**
     * 合成数据准备好
     */
    override fun onTaskStart(ttsActualSynConfig: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(tag, "onVoiceReady==可播放", ttsActualSynConfig)
        //播放器未初始化
        if (!player.isAudioTrackReady()) {
            ttsActualSynConfig.setFlushed(false)
            TtsFuseLogger.debugWithSession(tag, "onVoiceDataReady", ttsActualSynConfig)
            callback?.onTaskWarning(
                ttsActualSynConfig,
                605422,
                "real start play track voice, player init error"
            )
            return
        }
        // flushed is set by startPlaySynthesis; without it the data is held and no thread starts
        // here.
        if (ttsActualSynConfig.isFlushed()) {
            callback?.onTaskPause(ttsActualSynConfig)
            startPlay(ttsActualSynConfig)
        } else {
            TtsFuseLogger.debugWithSession(
                tag,
                "onVoiceDataReady isSynPlayStarted = false ",
                ttsActualSynConfig
            )
        }
    }


    /**
     * flushed is set before preparing, so a later onTaskStart sees it and starts the play thread.
     */
    fun startPlaySynthesis(ttsActualSynConfig: ActualSynthesisConfig) {
        ttsActualSynConfig.setFlushed(true)
        TtsFuseLogger.infoWithSession(
            tag,
            "startPlaySynthesis isSynPlayStarted == true",
            ttsActualSynConfig
        )
        callback?.onTaskFinish(ttsActualSynConfig)
        startSynthesisForPlay(ttsActualSynConfig)
    }


    fun startSynthesisForPlay(synConfig: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(
            tag, "startSynthesisForPlay sampleRate="
                    + synConfig.getSampleRate(), synConfig
        )
        try {
            // A player still prepared from an earlier session is released first, so the new
            // prepare uses this config's device and sample rate.
            if (player.isAudioTrackReady()) {
                player.release()
                TtsFuseLogger.errorWithSession(
                    tag,
                    "startSynthesis~~ AudioTrackPlayer error 已经进行初始",
                    synConfig
                )
            }
            // 设置初始化参数：输出设备、采样率
            val param = AudioTrackParam()
            param.deviceInfo = synConfig.getAudioDevice()
            param.setSampleRate(synConfig.getSampleRate())
            player.prepare(param)

        } catch (e: Exception) {
            // stopWithError already clears flushed through realStopPlay; the second clear keeps it
            // false after the warning callback returns.
            stopWithError( synConfig, 605422, "AudioTrack初始化错误, $e");
            synConfig.setFlushed(false);
        }
    }


    /**
     * 开始播放
     *
     * @param synConfig
     */
    @Synchronized
    fun startPlay(synConfig: ActualSynthesisConfig?) {
        // Synchronized with the other thread-control methods so start and stop requests do not
        // interleave.
        createPlayThread(synConfig)
    }


    /**
     * 暂停播放
     *
     */
    fun pausePlay(synConfig: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(
            tag,
            "pausePlay isPlaying=" + player.isPaused(),
            synConfig
        )
        // Clearing cancelled makes a running play thread leave its loop at the next check.
        if (synConfig != null) {
            synConfig.setCancelled(false)
        }
        // player.pause runs only when isPaused() reports true; onTaskStart is reported only after
        // pause returns without an exception.
        if (player.isPaused()) {
            try {
                player.pause()
                synConfig?.let{
                    callback?.onTaskStart(it)
                }
            } catch (e: Exception) {
                if (synConfig != null) {
                    callback?.onTaskWarning(
                        synConfig,
                        605425,
                        "AudioTrack暂停播放错误, $e"
                    )
                }
            }
        }
    }

    private fun stopWithError(
        synConfig: ActualSynthesisConfig,
        code: Int,
        message: String
    ) {
        // Playback is stopped before the warning, so the callback sees a session that is already
        // stopped.
        realStopPlay(synConfig)
        callback?.onTaskWarning(synConfig, code, message)
    }

    /**
     * Also called from the play thread itself; the lock is reentrant, so the thread's own call
     * does not deadlock.
     */
    @Synchronized
    fun realStopPlay(synConfig: ActualSynthesisConfig?) {
        if (synConfig != null) {
            // Clearing both flags stops the play loop, even when the join below times out.
            synConfig.setFlushed(false)
            synConfig.setCancelled(false)
        }
        TtsFuseLogger.debugWithSession(tag, "realStopPlay", synConfig)
        stopPlayThread(synConfig)
        try {
            // stop() is called only when isPaused() reports true, and that result is passed to
            // onTaskComplete.
            var stopped: Boolean = player.isPaused()
            if (stopped) {
                player.stop();
            }
            TtsFuseLogger.debugWithSession(
                tag,
                "realStopPlay is already stop : $stopped",
                synConfig
            )
            if (synConfig != null) {
                callback?.onTaskComplete(synConfig, stopped)
            }
        } catch (e: Exception) {
            if (synConfig != null) {
                // Any exception from stopping is reported as warning 605424 instead of
                // onTaskComplete.
                callback?.onTaskWarning(
                    synConfig,
                    605424,
                    "AudioTrack停止播放错误, $e"
                )
            }
        }
    }

    /**
     * 停止播放：资源未释放
     *
     * @param synConfig
     */
    fun stopPlay(synConfig: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(tag, "stopPlay", synConfig)
        // Does not release the TrackPlayer; release happens only in startSynthesisForPlay before
        // re-preparing.
        realStopPlay(synConfig)
    }

    /**
     * 重新播放
     */
    fun resumePlay(synConfig: ActualSynthesisConfig?) {
        // A null or terminated config is ignored, so a finished session cannot be restarted.
        if (synConfig == null || synConfig.isTerminated()) {
            return
        }
        TtsFuseLogger.debugWithSession(tag, "resumePlay", synConfig)
        // Setting cancelled to true before the new thread starts keeps the flag in the state the
        // play loop needs.
        if (player.isPlaying() || !player.isPaused()) {
            synConfig.setCancelled(true)
            createPlayThread(synConfig)
        }
    }

    /**
     * 创建播放线程
     */
    @Synchronized
    private fun createPlayThread(synConfig: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(tag, "createPlayThread", synConfig)
        // Any previous thread is stopped first, so only one thread is the current writer; this
        // also clears the flags, which the new thread sets again at its start.
        stopPlayThread(synConfig)
        if (synConfig == null){
            return
        }
        // The same config is passed for both constructor parameters.
        playThread = Jarvis.newThread("track_voice_play", PlayThreadRunnable(synConfig, this,synConfig))
        playThread?.start()
    }
    /**
     * 停止播放线程
     */
    @Synchronized
    private fun stopPlayThread(synConfig: ActualSynthesisConfig?) {
        try {
            // Clearing the flags is what makes the old thread exit its loop.
            if (synConfig != null) {
                synConfig.setFlushed(false)
                synConfig.setCancelled(false)
            } //线程退出，资源不释放
            // Copied to a local because the volatile field may be changed by another thread during
            // the join.
            val tempPlayThread = playThread
            if (tempPlayThread != null) {
                if (tempPlayThread.isAlive()) {
                    // The wait is capped at 200 ms. After it, the reference is dropped even if the
                    // thread is still alive. That thread exits once it sees the cleared flag or
                    // finds that it is no longer the current play thread.
                    tempPlayThread.join(200)
                }
                // Nulling the field makes the old thread's identity check fail, so it stops
                // writing even if it outlives the join.
                playThread = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports whether the player is prepared, not whether audio is being written.
     */
    fun isPlaying(): Boolean {
        return player.isAudioTrackReady()
    }


    /**
     * config is used for data reads and callbacks, synConfig for flags and logging;
     * createPlayThread passes the same object for both.
     */
    class PlayThreadRunnable(
        private val config: ActualSynthesisConfig,
        private val outer: AudioTrackVoicePlayer,
        private val synConfig: ActualSynthesisConfig
    ) : Runnable {

        override fun run() {
            try {
                // The loop condition requires this flag to be true, so it must be set before the
                // first read.
                synConfig.setCancelled(true)
                // 校验播放器状态
                if (!outer.player.isAudioTrackReady()) {
                    outer.stopWithError(
                        config, 605420,
                        "play voice track player not init"
                    )
                    return
                }
                outer.player.startPlayback()
                val bufferSize = outer.player.bufferSize
                TtsFuseLogger.debugWithSession(
                    outer.tag,
                    "createPlayThread bufferSize = " + bufferSize + " " + synConfig.isCancelled(),
                    synConfig
                )
                // One buffer is reused for every read; only the first read bytes of each fill are
                // written.
                val byteArr = ByteArray(bufferSize)
                var read: Int
                var totalSize = 0
                var isFirstAudioData = true

                // The loop continues while read is data or -1, the flag is still set and this
                // thread is still the current one; -2 to -5 return from inside.
                do {
                    // Returns the number of bytes copied into byteArr, or a negative status code.
                    read = outer.dataManager.feedAudioBuffer(config, byteArr)
                    if (TTSSdkState.isDebug()) {
                        TtsFuseLogger.debugWithSession(
                            outer.tag,
                            "read data bufferLen = " + read + ", size=" + bufferSize + " " + synConfig.isCancelled(),
                            synConfig
                        )
                    }
                    // 负值为读取状态码：-1 缓冲中重试，-2 全部结束，-3 会话不匹配，-4 数据为空，-5 数据已清空
                    when (read) {
                        -5 -> {
                            TtsFuseLogger.debugWithSession(outer.tag, "读取数据已清空", synConfig)
                            outer.retryCount.set(0)
                            outer.stopWithError(
                                config, 605423,
                                "读取数据已清空"
                            )
                            return
                        }
                        -1 -> {
                            // Example: starting from 0, 21 buffering reads each add one and sleep;
                            // the 22nd sees 21 > 20 and stops with 605413, and the flags cleared
                            // by that stop end the loop.
                            if (outer.retryCount.get() > outer.maxRetryCount) {
                                TtsFuseLogger.debugWithSession(
                                    outer.tag,
                                    "缓冲重试次数超过最大值，已经重试次数=" + outer.retryCount,
                                    synConfig
                                )
                                outer.retryCount.set(0)
                                outer.stopWithError(
                                    config, 605413,
                                    "缓冲重试次数超过最大值"
                                )
                            } else {
                                outer.retryCount.set(outer.retryCount.get() + 1)
                                TtsFuseLogger.debugWithSession(
                                    outer.tag,
                                    "缓冲中，次数=" + outer.retryCount + "，时长=" + outer.player.bufferDurationMs,
                                    synConfig
                                )
                                outer.callback?.onTaskResume(config)
                                // Waits one buffer duration before the next read, giving synthesis
                                // time to produce data.
                                Thread.sleep(outer.player.bufferDurationMs)
                            }
                        }

                        -2 -> {
                            TtsFuseLogger.debugWithSession(
                                outer.tag,
                                "BUFFER_ALL_END totalSize=$totalSize",
                                synConfig
                            )
                            outer.retryCount.set(0)
                            // Normal end: realStopPlay is used instead of stopWithError, so no
                            // warning is sent before onTaskSkip.
                            outer.realStopPlay(synConfig)
                            outer.callback?.onTaskSkip(config)
                            return
                        }

                        -3 -> {
                            TtsFuseLogger.debugWithSession(
                                outer.tag,
                                "BUFFER_ALL_END SessionId不匹配",
                                synConfig
                            )
                            outer.retryCount.set(0)
                            outer.stopWithError(
                                config, 605303,
                                "SessionId不匹配"
                            )
                            return
                        }

                        -4 -> {
                            TtsFuseLogger.debugWithSession(
                                outer.tag,
                                "BUFFER_END_ERROR_DATA_EMPTY 当前数据为空",
                                synConfig
                            )
                            outer.retryCount.set(0)
                            outer.stopWithError(
                                config, 605423,
                                "数据为空"
                            )
                            return
                        }
                    }
                    // Any data read, even zero bytes, resets retryCount so only consecutive
                    // buffering reads count toward the limit.
                    if (read >= 0) {
                        totalSize += read
                        outer.retryCount.set(0)

                        // The routed device and onTaskStop are reported once per thread run, on
                        // its first data read.
                        if (isFirstAudioData) {
                            try {
                                val info = outer.player.getRoutedDevice()
                                val trackCallback = synConfig.getTrackCallback()
                                trackCallback?.onRoutedDevice(info)
                                TtsFuseLogger.debug(
                                    outer.tag,
                                    "callback routedDevice is null:" + (info != null)
                                )
                            } catch (e: Exception) {
                                // A failure while reporting the routed device is logged and does
                                // not stop playback.
                                TtsFuseLogger.error(outer.tag, "Error occurred: " + e.message)
                            }
                            outer.callback?.onTaskStop(config)
                            isFirstAudioData = false
                        }
                        // Checked before each write so that a stopped or replaced thread writes
                        // nothing more to the shared player.
                        if (!synConfig.isCancelled() || outer.playThread !== Thread.currentThread()) {
                            TtsFuseLogger.debugWithSession(
                                outer.tag,
                                "createPlayThread has stop totalSize",
                                synConfig
                            )
                            return
                        }
                        val ret = outer.player.writeAudioData(byteArr, read)
                        // A non-zero write result stops playback with 605423; there is no return,
                        // but the flags cleared by the stop end the loop.
                        if (ret != 0) {
                            outer.stopWithError(
                                config, 605423,
                                "AudioTrack播放错误, ret=$ret"
                            )
                        }
                    }

                } while (read >= -1 && synConfig.isCancelled() && outer.playThread === Thread.currentThread())

            } catch (e: Exception) {
                // Any exception stops playback with 605423 and clears the flag, so this thread
                // does not keep the session marked as playing.
                e.printStackTrace()
                outer.retryCount.set(0)
                TtsFuseLogger.errorWithSession(
                    outer.tag,
                    "---createPlayThread ex=$e",
                    synConfig
                )
                outer.stopWithError(
                    config, 605423,
                    "play error, $e"
                )
                synConfig.setCancelled(false)
            }
        }
    }
}
