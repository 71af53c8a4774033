/*
 * Plays a complete byte buffer that is already in memory, using an AudioTrackPlayer on a
 * background thread. startPlayCache loads the bytes and resets the read offset. realPlayFile then
 * reinitializes the player and starts a thread that pulls buffer-sized chunks through
 * getVoiceData. The thread stops when the data runs out or when isPlayStarted or isTaskFinish ends
 * the loop. Pause clears isPlayStarted so the loop exits. Resume starts a new thread that
 * continues from the saved offset. Stop joins the thread, stops the player, and clears the buffer
 * only for the session currently loaded. Progress is reported through the callback set in
 * setPlayerCallback.
 */
package com.meituan.ai.speech.fusetts.player

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.event.TTSErrorCode
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.synth.ITaskPlaySynthesisCallback
import com.sankuai.android.jarvis.Jarvis
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock

class AudioTrackLocalFilePlay {
    companion object {
        private const val TAG = "TrackFilePlay"
    }
    private val mAudioTrackPlayer = AudioTrackPlayer()
    /**
     * Set by setPlayerCallback; every notification is skipped while it is null.
     */
    private var taskCallback: ITaskPlaySynthesisCallback? = null
    /**
     * Read offset into playVoiceDataList. It is reset on a new cache load and on a stop for the
     * matching session. It is kept across pause and resume, so playback continues where it
     * stopped.
     */
    private var hadOutSize = 0
    private var playThread: Thread? = null // 轮询播放语音线程
    /**
     * realStopPlay clears the buffer only for a config whose sessionId equals this one.
     */
    private var currentSessionId = ""
    /**
     * Holds the whole audio. getVoiceData also takes the write lock, so its index reads and offset
     * update are atomic with respect to clearing.
     */
    private val playVoiceDataList = Collections.synchronizedList(ArrayList<Byte>())
    /**
     * realStopPlay also emits onPlayStopped, so a failure reaches the callback as onPlayFailed
     * followed by onPlayStopped.
     */
    private fun playFailStopCallback(actualSynConfig: TTSActualSynConfig, errorCode: Int, errorMsg: String) {
        if (taskCallback != null) {
            taskCallback!!.onPlayFailed(actualSynConfig, errorCode, errorMsg)
        }
        realStopPlay(actualSynConfig)
    }

    /**
     * 构建播放语音线程
     * @param actualSynConfig TTSActualSynConfig
     */
    @Synchronized
    private fun createPlayFileThread(actualSynConfig: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "createPlayFileThread", actualSynConfig?.sessionId)
        if (actualSynConfig == null) {
            return
        }
        // Replaces any previous thread reference. Each call, including one from resumePlay, starts
        // a new thread that begins at hadOutSize.
        playThread = Jarvis.newThread("track_file_play") {
            var ret: Int
            var playStart = 0
            try {
                // Set true before the loop so the loop condition holds on entry.
                actualSynConfig.isPlayStarted = true
                if (mAudioTrackPlayer.isInit) {
                    mAudioTrackPlayer.playStart()
                    val playBufferSize = mAudioTrackPlayer.audioTrackBufferSize
                    LocalLogger.d(TAG, "createPlayFileThread bufferSize=" + playBufferSize + " dataSize=" + playVoiceDataList.size + " " + actualSynConfig.isPlayStarted + " " + actualSynConfig.isTaskFinish, actualSynConfig.sessionId)
                    val readBuffer = ByteArray(playBufferSize)
                    // Example: buffer 4096 with 10000 bytes reads 4096, 4096 and 1808, then gets
                    // -2. At -2 it calls realStopPlay and onPlayCompleted, and ret < 0 ends the
                    // loop.
                    do {
                        ret = getVoiceData(readBuffer, actualSynConfig)
                        if (ret > 0) {
                            // playStart is local to this thread, so a resumed thread reports
                            // onPlayStart again on its first chunk.
                            playStart++
                            if (playStart == 1) {
                                if (taskCallback != null) taskCallback!!.onPlayStart(actualSynConfig)
                            }
                            val playRet = mAudioTrackPlayer.play(readBuffer, ret)
                            // A non-zero result fails and stops. realStopPlay clears
                            // isPlayStarted, so the loop exits.
                            if (playRet != 0) {
                                playFailStopCallback(actualSynConfig,
                                        TTSErrorCode.TRACK_PLAYER_PLAY_ERROR, "AudioTrack播放错误, ret=" + playRet)
                            }
                        } else {
                            realStopPlay(actualSynConfig)
                            if (taskCallback != null) {
                                taskCallback!!.onPlayCompleted(actualSynConfig)
                            }
                        }
                    } while (ret >= 0 && actualSynConfig.isPlayStarted && !actualSynConfig.isTaskFinish)
                } else {
                    playFailStopCallback(actualSynConfig, TTSErrorCode.TRACK_PLAYER_NOT_INIT, "play File track player not init")
                }
            } catch (ex: Exception) {
                LocalLogger.d(TAG, "play error ex=$ex")
                // Any exception in the thread is reported as TRACK_PLAYER_PLAY_ERROR and stops
                // playback.
                playFailStopCallback(actualSynConfig, TTSErrorCode.TRACK_PLAYER_PLAY_ERROR, "play File error, ex=$ex")
            } finally {
                LocalLogger.d(TAG, "play finally")
            }
        }
        playThread?.start()
    }


    /**
     * 获取播放语音流
     * @param readBuffer byte[]
     * @return 获取数据长度，无数据时为 -2
     */
    private fun getVoiceData(readBuffer: ByteArray, actualSynConfig: TTSActualSynConfig): Int {
        // -2 means nothing is left to read. It is also returned when an exception is swallowed
        // below.
        var ret = -2
        var readLen = 0
        var readLeftLen = 0
        try {
            // The write lock is taken because hadOutSize changes. realStopPlay clears under the
            // same lock, so a read never sees a half-cleared buffer.
            lock.writeLock().lock()
            val curDataSize = playVoiceDataList.size
            val needReadSize = readBuffer.size
            readLeftLen = curDataSize - hadOutSize
            if (readLeftLen > 0) {
                // Example: with 5000 bytes left and a 4096 buffer it reads 4096. With 900 left it
                // reads 900. The rest of the buffer keeps stale bytes, but only ret bytes are
                // played.
                readLen = if (readLeftLen > needReadSize) needReadSize else readLeftLen
                for (i in 0 until readLen) {
                    readBuffer[i] = playVoiceDataList[hadOutSize + i]
                }
                hadOutSize += readLen
                ret = readLen
            } else {
                LocalLogger.d(TAG, "getVoiceData " + curDataSize + " " + hadOutSize + " ", actualSynConfig.sessionId)
            }
        } catch (ignore: Exception) {
        } finally {
            lock.writeLock().unlock()
        }
        return ret
    }


    private val lock = ReentrantReadWriteLock()
    @Synchronized
    private fun realPlayFile(actualSynConfig: TTSActualSynConfig) {
        LocalLogger.d(TAG, "realPlayFile size =" + playVoiceDataList.size + " " + actualSynConfig.isTaskFinish, actualSynConfig.sessionId)
        // Empty data fails without touching the player and without calling onPlayStopped.
        if (playVoiceDataList.isEmpty()) {
            actualSynConfig.isPlayStarted = false
            taskCallback?.onPlayFailed(actualSynConfig, TTSErrorCode.TRACK_PLAYER_PLAY_ERROR, "play track file, data is null")
            return
        }
        try {
            if (mAudioTrackPlayer.isInit) {
                // The previous player is released so each playback reinitializes with this
                // config's sample rate and preferred device.
                mAudioTrackPlayer.release()
            }
            val audioTrackParam = AudioTrackParam()
            audioTrackParam.preferredDevice = actualSynConfig.audioPreferredDevice
            audioTrackParam.setSampleRate(actualSynConfig.actualSampleRate)
            // If initPlayer returns false, failure is reported and no thread starts.
            if (mAudioTrackPlayer.initPlayer(audioTrackParam)) {
                // onPlayReady is sent before the thread starts, so it always precedes onPlayStart.
                if (taskCallback != null) taskCallback!!.onPlayReady(actualSynConfig)
                createPlayFileThread(actualSynConfig)
            } else {
                playFailStopCallback(actualSynConfig, TTSErrorCode.TRACK_PLAYER_INIT_ERROR, "AudioTrack初始化错误")
            }
        } catch (e: Exception) {
            playFailStopCallback(actualSynConfig, TTSErrorCode.TRACK_PLAYER_INIT_ERROR, "AudioTrack初始化错误, $e")
        }
    }


    private fun realStopPlay(actualSynConfig: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "realStopPlay", actualSynConfig?.sessionId).also {
            try {
                if (playThread != null) {
                    // Clearing isPlayStarted ends the play loop; join then waits at most 200 ms
                    // for the thread.
                    actualSynConfig?.isPlayStarted = false
                    if (playThread!!.isAlive) {
                        playThread!!.join(200)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // Captured before stop and passed to onPlayStopped, so the callback knows whether
                // audio was actually playing.
                val isPlaying = mAudioTrackPlayer.isPlaying
                if (isPlaying) {
                    mAudioTrackPlayer.stop()
                }
                if (actualSynConfig != null) {
                    if (taskCallback != null) taskCallback!!.onPlayStopped(actualSynConfig, isPlaying)
                }
            } catch (e: Exception) {
                if (actualSynConfig != null) {
                    if (taskCallback != null) taskCallback!!.onPlayFailed(actualSynConfig,
                            TTSErrorCode.TRACK_PLAYER_STOP_ERROR, "AudioTrack停止播放错误, $e")
                }
            }
            // Only the loaded session's data is cleared, so stopping another session's config
            // leaves the current buffer intact.
            if (actualSynConfig != null && currentSessionId == actualSynConfig.sessionId) {
                lock.writeLock().lock()
                try {
                    playVoiceDataList.clear()
                    hadOutSize = 0
                } finally {
                    lock.writeLock().unlock()
                }
            }
        }
    }

    /**
     * 设置播放器回调
     * @param audioDevice               播放器音频类型
     * @param ttsPlayerCallback         播放回调
     */
    fun setPlayerCallback(audioDevice: Int, ttsPlayerCallback: ITaskPlaySynthesisCallback) {
        taskCallback = ttsPlayerCallback
        // audioDevice is stored as the player's audioSource.
        mAudioTrackPlayer.audioSource = audioDevice
    }




    /**
     * 释放
     */
    @Synchronized
    fun release() {
        LocalLogger.d(TAG, "release")
        // Releases only the player; the thread reference, buffer and offset stay as they are.
        if (mAudioTrackPlayer.isInit) {
            mAudioTrackPlayer.release()
        }
    }

    /**
     * 单独播放缓存的语音数据
     * @param ttsActualSynConfig    TTS 配置
     * @param array     缓存的语音数据
     */
    @Synchronized
    fun startPlayCache(ttsActualSynConfig: TTSActualSynConfig, array: ArrayList<Byte>) {
        LocalLogger.d(TAG, "startPlayCache size =" + array.size, ttsActualSynConfig.sessionId)
        currentSessionId = ttsActualSynConfig.sessionId
        hadOutSize = 0
        playVoiceDataList.clear()
        playVoiceDataList.addAll(array)
        // onTaskStart comes before realPlayFile, so it also precedes the onPlayFailed sent for
        // empty data.
        taskCallback?.onTaskStart(ttsActualSynConfig)
        realPlayFile(ttsActualSynConfig)
    }

    @Synchronized
    fun stopPlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "stopPlay", ttsActualSynConfig?.sessionId)
        realStopPlay(ttsActualSynConfig)
    }

    /**
     * 暂停播放
     */
    fun pausePlay(actualSynConfig: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "pausePlay", actualSynConfig?.sessionId).also {
            if (actualSynConfig != null) {
                // Clearing this makes the play thread's loop exit. hadOutSize is kept, so resume
                // continues from the same byte.
                actualSynConfig.isPlayStarted = false
            }
            var ret = 0
            val isPlaying = mAudioTrackPlayer.isPlaying
            if (isPlaying) {
                try {
                    mAudioTrackPlayer.pause()
                    if (actualSynConfig != null) {
                        if (taskCallback != null) taskCallback!!.onPlayPaused(actualSynConfig)
                    }
                } catch (e: Exception) {
                    ret = TTSErrorCode.TRACK_PLAYER_PAUSE_ERROR
                    if (actualSynConfig != null) {
                        if (taskCallback != null) taskCallback!!.onPlayFailed(actualSynConfig, ret,
                                "AudioTrack暂停播放错误, $e")
                    }
                }
            }
        }
    }

    fun resumePlay(actualSynConfig: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "resumePlay", actualSynConfig?.sessionId).also {
            if (actualSynConfig != null && !actualSynConfig.isTaskFinish) {
                // Does nothing for a null or finished config. Otherwise it starts a new thread
                // when the player is paused or not playing, and that thread calls playStart.
                if (mAudioTrackPlayer.isPause || !mAudioTrackPlayer.isPlaying) {
                    actualSynConfig.isPlayStarted = true
                    createPlayFileThread(actualSynConfig)
                }
            }
        }
    }


    /**
     * True once the player has been initialized, which realPlayFile does on each cached playback.
     */
    val isInit: Boolean
        get() = mAudioTrackPlayer.isInit

}
