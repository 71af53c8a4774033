/*
 * Plays synthesized speech through an AudioTrack player and passes synthesis and playback events
 * on to one task callback. startPlaySynthesis marks the session and initialises the player.
 * onVoiceDataReady then starts a worker thread, which pulls PCM chunks from the DataManager and
 * feeds them to the player until a negative status code ends the stream. The session flags
 * isSynPlayStarted and isPlayStarted on the config are shared with that thread: stop, pause and
 * failure paths clear them, and the loop checks them on each pass. The playThread field holds the
 * current worker, and a worker ends its loop once it is no longer that thread.
 */
package com.meituan.ai.speech.fusetts.player

import com.meituan.ai.speech.fusetts.manager.DataManager
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.event.TTSErrorCode
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.synth.IPlaySynthesisVoiceCallback
import com.meituan.ai.speech.tts.base.synth.ITaskPlaySynthesisCallback
import com.sankuai.android.jarvis.Jarvis
import java.util.concurrent.atomic.AtomicInteger

class AudioTrackVoicePlay(dataManager: DataManager) : IPlaySynthesisVoiceCallback {
    /**
     * Counts consecutive buffering reads (status -1). Every other outcome resets it to 0, so only
     * an unbroken run of buffering can reach the limit.
     */
    private val bufferRequestCount = AtomicInteger(0)
    /**
     * 音频播放器
     */
    private var mAudioTrackPlayer = AudioTrackPlayer()

    /**
     * 数据管理
     */
    private var mDataManager: DataManager = dataManager

    /**
     * 播放线程
     */
    @Volatile
    private var playThread: Thread? = null

    /**
     * 合成状态回调
     */
    private var taskCallback: ITaskPlaySynthesisCallback? = null


    /**
     * 播放数据
     *
     * @param config
     */
    @Synchronized
    private fun createPlayThread(config: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "createPlayThread", config?.sessionId)
        // Stops any earlier worker first, so at most one thread owned by this object plays at
        // once. stopPlayThread clears isPlayStarted and waits up to 200 ms for the old thread.
        stopPlayThread(config)
        if (config != null) {
            playThread = Jarvis.newThread(
                "track_voice_play"
            ) {
                try {
                    // Set inside the new thread because stopPlayThread has just cleared it. Pause
                    // and stop paths clear it again to end the loop.
                    config.isPlayStarted = true
                    if (mAudioTrackPlayer.isInit) {
                        mAudioTrackPlayer.playStart()
                        val bufferSize: Int = mAudioTrackPlayer.audioTrackBufferSize
                        var isFirst = true
                        LocalLogger.d(TAG, "createPlayThread bufferSize = " + bufferSize + " " + config.isPlayStarted, config.sessionId)
                        // getPlayVoiceData fills this buffer and returns either a byte count (0 or
                        // more) or a negative status that the branches below handle.
                        val pcmData = ByteArray(bufferSize)
                        var len = 0
                        var totalLen = 0
                        do {
                            len = mDataManager.getPlayVoiceData(config, pcmData)
                            if (len >= 0) {
                                totalLen += len
                                bufferRequestCount.set(0)
                                // Runs only on the first successful read of each worker thread. It
                                // reports the routed output device, then fires onPlayStart once.
                                if (isFirst) {
                                    // Failure to query the routed device is only logged, so it
                                    // cannot stop playback.
                                    try {
                                        val audioDeviceInfo = mAudioTrackPlayer.routedDevice
                                        config.audioTrackCallback?.onRoutedDevice(audioDeviceInfo)
                                        LocalLogger.d(TAG, "callback routedDevice is null:${audioDeviceInfo == null}")
                                    } catch (e: Exception) {
                                        LocalLogger.e(TAG, "Error occurred: ${e.message}")
                                    }
                                    if (taskCallback != null) {
                                        taskCallback!!.onPlayStart(config)
                                    }
                                    isFirst = false
                                }
                                //读取成功,检查是否有退出的
                                if (!config.isPlayStarted) {
                                    LocalLogger.d(TAG, "createPlayThread has stop totalSize", config.sessionId)
                                    break
                                }
                                val flag = mAudioTrackPlayer.play(pcmData, len)
                                // A nonzero result goes through playFail. That clears
                                // isPlayStarted, and the loop condition then ends the thread.
                                if (flag != 0) {
                                    playFail(config, TTSErrorCode.TRACK_PLAYER_PLAY_ERROR, "AudioTrack播放错误, ret=$flag")
                                }
                            } else if (len == -5) { //清空
                                LocalLogger.d(TAG, "读取数据已清空", config.sessionId)
                                bufferRequestCount.set(0)
                                playFail(config, TTSErrorCode.TRACK_PLAYER_PLAY_ERROR, "读取数据已清空")
                            } else if (len == -4) { //数据为空
                                LocalLogger.d(TAG, "BUFFER_END_ERROR_DATA_EMPTY 当前数据为空", config.sessionId)
                                bufferRequestCount.set(0)
                                playFail(config, TTSErrorCode.TRACK_PLAYER_PLAY_ERROR, "数据为空")
                            } else if (len == -3) { //SessionId不匹配
                                LocalLogger.d(TAG, "BUFFER_ALL_END SessionId不匹配", config.sessionId)
                                bufferRequestCount.set(0)
                                playFail(config, TTSErrorCode.TTS_SYNTHESIS_ERROR_DATA_SESSION, "SessionId不匹配")
                            } else if (len == -2) {
                                LocalLogger.d(TAG, "BUFFER_ALL_END totalSize=$totalLen", config.sessionId)
                                bufferRequestCount.set(0)
                                //完成
                                realStopPlay(config)
                                if (taskCallback != null) {
                                    taskCallback!!.onPlayCompleted(config)
                                }
                                break
                            } else if (len == -1) { //缓冲中
                                // The check runs before the increment. Example: after 21
                                // consecutive -1 reads the count is 21, so the 22nd read fails
                                // with 605413 and breaks out.
                                if (bufferRequestCount.get() > BUFFER_MAX_COUNT) {
                                    LocalLogger.d(TAG, "缓冲重试次数超过最大值，已经重试次数=$bufferRequestCount", config.sessionId)
                                    bufferRequestCount.set(0)
                                    playFail(config, 605413, "缓冲重试次数超过最大值")
                                    break
                                } else {
                                    bufferRequestCount.set(bufferRequestCount.get() + 1)
                                }
                                LocalLogger.d(TAG, "缓冲中，次数=$bufferRequestCount，时长=${mAudioTrackPlayer.audioTrackBufferTime}", config.sessionId)
                                if (taskCallback != null) {
                                    taskCallback!!.onPlayBuffer(config)
                                }
                                // Waits one buffer duration before reading again, which gives
                                // synthesis time to produce more data.
                                var num = mAudioTrackPlayer.audioTrackBufferTime
                                Thread.sleep(num)
                            }
                        } while ((len >= -1) && config.isPlayStarted && playThread === Thread.currentThread())
                    } else {
                        playFail(config, TTSErrorCode.TRACK_PLAYER_NOT_INIT, "play voice track player not init")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    bufferRequestCount.set(0)
                    LocalLogger.e(TAG, "---createPlayThread ex=${e}", config.sessionId)
                    playFail(config, TTSErrorCode.TRACK_PLAYER_PLAY_ERROR, "play error, $e")
                    config.isPlayStarted = false
                }
            }
            playThread?.start()
        }
    }

    /**
     * 播放失败
     *
     * @param errorCode
     * @param errMsg
     */
    private fun playFail(config: TTSActualSynConfig, errorCode: Int, errMsg: String) {
        // Stops first, so the callback receives onPlayStopped before onPlayFailed for the same
        // session.
        realStopPlay(config)
        if (taskCallback != null) {
            taskCallback!!.onPlayFailed(config, errorCode, errMsg)
        }
    }

    /**
     * 开启播放线程
     *
     * @param config
     */
    @Synchronized
    private fun realStartPlay(config: TTSActualSynConfig?) {
        createPlayThread(config)
    }

    /**
     * 停止播放
     *
     * @param config
     */
    @Synchronized
    private fun realStopPlay(config: TTSActualSynConfig?) {
        // Clearing both flags makes the worker loop and onVoiceDataReady treat the session as no
        // longer playing.
        if (config != null) {
            config.isSynPlayStarted = false
            config.isPlayStarted = false
        }
        LocalLogger.d(TAG, "realStopPlay", config?.sessionId)
        stopPlayThread(config)
        try {
            // The player is stopped only if it reports playing. onPlayStopped receives that
            // earlier state, so false means nothing was playing.
            val playing = mAudioTrackPlayer.isPlaying
            if (playing) {
                mAudioTrackPlayer.stop()
            }
            LocalLogger.d(TAG, "realStopPlay is already stop : $playing", config?.sessionId)
            if (config != null && taskCallback != null) {
                taskCallback!!.onPlayStopped(config, playing)
            }
        } catch (e: Exception) {
            // An exception while stopping is reported as onPlayFailed with the stop error code,
            // instead of onPlayStopped.
            if (config != null && taskCallback != null) {
                taskCallback!!.onPlayFailed(config, TTSErrorCode.TRACK_PLAYER_STOP_ERROR, "AudioTrack停止播放错误, $e")
            }
        }
    }

    /**
     * 检查错误信息走不走模式切换
     *
     * @param config
     * @param what
     * @param errMsg
     */
    private fun checkVoiceFailed(config: TTSActualSynConfig, what: Int, errMsg: String) {
        // A mode switch is offered only when all of these hold: the session is still started, it
        // uses fuse-mode synthesis, it can switch in either direction, and the error is not a
        // player stop or pause error. In that case playback stops and onTryRestart is sent.
        if (config.isSynPlayStarted && config.isFuseModeSynthesis && needModeSwitch(config) && what != TTSErrorCode.TRACK_PLAYER_STOP_ERROR && what != TTSErrorCode.TRACK_PLAYER_PAUSE_ERROR) {
            LocalLogger.d(TAG, "checkVoiceFailed~~切换，code=$what, message=$errMsg", config.sessionId)
            realStopPlay(config)
            if (taskCallback != null) {
                taskCallback!!.onTryRestart(config, what, errMsg)
            }
        } else {
            LocalLogger.d(TAG, "checkVoiceFailed~~不支持切换，${config.isSynPlayStarted} ${config.isFuseModeSynthesis} ${needModeSwitch(config)} code=$what, message=$errMsg", config.sessionId)
            // 切换失败直接取消
            if (what != TTSErrorCode.TTS_SYNTHESIS_EMBED_INTERRUPT) {
                realStopPlay(config)
                if (taskCallback != null) {
                    taskCallback!!.onSynthesisFailed(config, what, errMsg)
                }
            }
        }
    }

    /**
     * 合成回调
     */
    fun setPlayerSynthesisCallback(type: Int, callback: ITaskPlaySynthesisCallback) {
        // The type is applied as the player's audio source, which selects the output stream used
        // by the next initPlayer.
        taskCallback = callback
        //修改输出设备
        mAudioTrackPlayer.audioSource = type
    }

    /**
     * 开始合成播放，初始化AudioTrack
     */
    fun startPlaySynthesis(ttsActualSynConfig: TTSActualSynConfig) {
        // The flag is set before player init. onVoiceDataReady starts playback only while it is
        // still true, and an init failure clears it.
        ttsActualSynConfig.isSynPlayStarted = true
        LocalLogger.i(TAG, "startPlaySynthesis isSynPlayStarted == true", ttsActualSynConfig.sessionId)
        if (taskCallback != null) {
            taskCallback!!.onTaskStart(ttsActualSynConfig)
        }
        startSynthesisForPlay(ttsActualSynConfig)
    }

    /**
     * 是否播放模式切换
     *
     * @param config
     * @return true 可以切换
     */
    private fun needModeSwitch(config: TTSActualSynConfig): Boolean {
        return config.canModeEmbedSwitchNet() || config.canModeNetSwitchEmbed()
    }

    /**
     * 初始化AudioTrack播放器
     *
     * @param config
     */
    private fun startSynthesisForPlay(config: TTSActualSynConfig) {
        LocalLogger.d(TAG, "startSynthesisForPlay sampleRate=" + config.actualSampleRate, config.sessionId)
        try {
            // Calling this again on an initialised player releases the old instance first, so it
            // does not leak.
            if (mAudioTrackPlayer.isInit) {
                //释放
                mAudioTrackPlayer.release()
                LocalLogger.e(TAG, "startSynthesis~~ AudioTrackPlayer error 已经进行初始", config.sessionId)
            }
            // Sample rate and preferred device come from the session config.
            val audioTrackParam = AudioTrackParam()
            audioTrackParam.preferredDevice = config.audioPreferredDevice
            audioTrackParam.sampleRate = config.actualSampleRate
            mAudioTrackPlayer.initPlayer(audioTrackParam)
        } catch (e: Exception) {
            // The failure is reported through playFail, which also stops any running worker.
            playFail(config, TTSErrorCode.TRACK_PLAYER_INIT_ERROR, "AudioTrack初始化错误, " + e)
            config.isSynPlayStarted = false
        }
    }

    /**
     * 停止播放
     *
     * @param config
     */
    fun stopPlay(config: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "stopPlay", config?.sessionId)
        realStopPlay(config)
    }

    /**
     * 暂停播放
     *
     * @param config
     */
    @Suppress("unused")
    fun pausePlay(config: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "pausePlay isPlaying=" + mAudioTrackPlayer.isPlaying, config?.sessionId)
        // Clearing this makes the worker loop exit at its next check. The player is paused only if
        // it reports playing, so onPlayPaused fires only in that case.
        if (config != null) {
            config.isPlayStarted = false
        }
        if (mAudioTrackPlayer.isPlaying) {
            try {
                mAudioTrackPlayer.pause()
                if (config != null) {
                    if (taskCallback != null) {
                        taskCallback!!.onPlayPaused(config)
                    }
                }
            } catch (e: Exception) {
                if (config != null) {
                    if (taskCallback != null) {
                        // A pause exception uses the pause error code. checkVoiceFailed excludes
                        // that code from mode switching.
                        taskCallback!!.onPlayFailed(config, TTSErrorCode.TRACK_PLAYER_PAUSE_ERROR, "AudioTrack暂停播放错误, " + e)
                    }
                }
            }
        }
    }

    /**
     * 恢复继续播放
     *
     * @param config
     */
    fun resumePlay(config: TTSActualSynConfig?) {
        // Null configs and finished tasks are ignored, so resuming cannot restart a completed
        // session.
        if (config == null || config.isTaskFinish) {
            return
        }
        LocalLogger.d(TAG, "resumePlay", config.sessionId)
        // Resumes when the player is paused or not playing. A new worker continues reading from
        // the DataManager where the last one stopped.
        if (mAudioTrackPlayer.isPause || !mAudioTrackPlayer.isPlaying) {
            config.isPlayStarted = true
            //开启线程持续播放
            createPlayThread(config)
        }
    }

    /**
     * 空实现，不释放播放器
     */
    @Synchronized
    fun release() {
    }

    /**
     * 关闭播放线程
     */
    @Synchronized
    private fun stopPlayThread(config: TTSActualSynConfig?) {
        try {
            if (config != null) {
                config.isSynPlayStarted = false
                config.isPlayStarted = false
            }
            // Reads the volatile field once into a local, so the checks below act on the same
            // thread object.
            val playThread = playThread
            if (playThread != null) {
                if (playThread.isAlive) {
                    // The wait is at most 200 ms. The field is cleared either way, and the
                    // identity check in the loop stops a worker that is still running.
                    playThread.join(200)
                }
                this.playThread = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dataSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        if (taskCallback != null) {
            // Synthesis events are forwarded without any change to local state.
            taskCallback!!.onSynthesisStart(ttsActualSynConfig)
        }
    }


    override fun onVoiceDataReady(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.d(TAG, "onVoiceReady==可播放", ttsActualSynConfig.sessionId)
        // Without an initialised player the session is marked not started, and the failure goes to
        // the callback instead of starting a thread.
        if (!mAudioTrackPlayer.isInit) {
            ttsActualSynConfig.isSynPlayStarted = false
            LocalLogger.d(TAG, "onVoiceDataReady", ttsActualSynConfig.sessionId)
            if (taskCallback != null) {
                taskCallback!!.onPlayFailed(ttsActualSynConfig, TTSErrorCode.TRACK_PLAYER_INIT_ERROR, "real start play track voice, player init error")
            }
            return
        }
        // A session that was stopped or failed before data became ready is not started.
        if (ttsActualSynConfig.isSynPlayStarted) {
            if (taskCallback != null) {
                taskCallback!!.onPlayReady(ttsActualSynConfig)
            }
            realStartPlay(ttsActualSynConfig)
        } else {
            LocalLogger.d(TAG, "onVoiceDataReady isSynPlayStarted = false ", ttsActualSynConfig.sessionId)
        }
    }

    override fun dataSynthesisFail(ttsActualSynConfig: TTSActualSynConfig, code: Int, message: String) {
        LocalLogger.d(TAG, "dataSynthesisFail==code=$code, message=$message", ttsActualSynConfig.sessionId)
        // Failures for sessions already marked stopped are dropped, so no restart or failure
        // callback follows a stop.
        if (ttsActualSynConfig.isStop) {
            return
        }
        checkVoiceFailed(ttsActualSynConfig, code, message)
    }

    /**
     * The flag argument is not used. Completion is forwarded as is.
     */
    override fun dataSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig, flag: Boolean) {
        if (taskCallback != null) {
            taskCallback!!.onSynthesisComplete(ttsActualSynConfig)
        }
    }

    override fun dataSynthesisReceiveData(ttsActualSynConfig: TTSActualSynConfig, data: ByteArray?, len: Int) {
        // Raw synthesized bytes are forwarded to the callback without touching the player.
        if (taskCallback != null) {
            taskCallback!!.onDataReceived(ttsActualSynConfig, data, len)
        }
    }

    /**
     * Reports the wrapped player's init state, which is true after a successful
     * startSynthesisForPlay.
     */
    val isInit: Boolean
        get() = mAudioTrackPlayer.isInit

    companion object {
        private const val TAG = "AudioTrackVoicePlay"

        /**
         * 最大缓冲次数
         */
        private const val BUFFER_MAX_COUNT = 20
    }
}
