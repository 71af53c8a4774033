/*
 * Plays a cached block of PCM bytes through a TrackPlayer on a background thread and reports
 * progress through a SynthesisTaskCallback. startPlayCache replaces the byte list and the read
 * position under the write lock. realPlayFile then reinitialises the track with the session's
 * device and sample rate and starts a PlayFileRunnable. That runnable pulls buffer-sized chunks
 * via getVoiceData and writes them to the track until the data runs out, the config's isCancelled
 * flag is cleared, the task is terminated or playThread points at another thread. Pause, resume
 * and stop act on the same tracker, flag and thread field, and resuming continues from the current
 * read position.
 */
package com.meituan.ai.speech.fusetts.player.play

import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.player.tracker.AudioTrackParam
import com.meituan.ai.speech.fusetts.player.tracker.TrackPlayer
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.taskmanager.SynthesisTaskCallback
import com.sankuai.android.jarvis.Jarvis
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock

class TrackFilePlayer {

    private var callback: SynthesisTaskCallback? = null
    /**
     * Volatile so that a running loop sees a replacement or null written by another thread and
     * leaves at its next check.
     */
    @Volatile
    private var playThread: Thread? = null // 输出音频线程
    private val tag = "TrackFilePlay"
    private var tracker = TrackPlayer()

    // 等待播放的所有声音文件
    private var playId = ""
    /**
     * Shared between caller threads and the play thread; every read and reset of it, together with
     * hadOutSize, happens under lock's write lock.
     */
    private var voiceDataList = Collections.synchronizedList(ArrayList<Byte>()) //转换为线程安全的列表
    private val lock = ReentrantReadWriteLock()
    /**
     * Read position into voiceDataList; it stays between 0 and the list size and returns to 0
     * whenever the list is cleared or replaced.
     */
    private var hadOutSize = 0

    //读取一段PCM数据给播放器
    private fun getVoiceData(outData: ByteArray, ttsActualSynConfig: ActualSynthesisConfig): Int {
        lock.writeLock().lock()
        var ret = -2
        try {
            val voiceDataSize = voiceDataList.size
            val needSize = outData.size
            val curDataSize = voiceDataSize - hadOutSize
            if (curDataSize > 0) {
                val outSize = curDataSize.coerceAtMost(needSize)
                for (i in 0 until outSize) {
                    outData[i] = voiceDataList[hadOutSize + i]
                }
                hadOutSize += outSize
                ret = outSize
            } else {
                TtsFuseLogger.debugWithSession(
                    tag, "getVoiceData $voiceDataSize $hadOutSize ",
                    ttsActualSynConfig
                )
            }
        } catch (e: Exception) {
        } finally {
            lock.writeLock().unlock()
        }
        return ret
    }

    @Synchronized
    private fun createPlayFileThread(config: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(tag, "createPlayFileThread", config)
        if (config == null) return
        // The same config is passed as both runnable arguments. Replacing playThread makes any
        // earlier runnable leave its loop at its next check.
        playThread = Jarvis.newThread("track_file_play", PlayFileRunnable(config, this, config))
        playThread?.start()
    }

    private fun reportError(config: ActualSynthesisConfig, errorCode: Int, errorMsg: String) {
        callback?.onTaskWarning(config, errorCode, errorMsg)
        realStopPlay(config)
    }

    @Synchronized
    private fun realPlayFile(config: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(tag, "realPlayFile size =${voiceDataList.size} ${config.isTerminated}", config)
        // Empty data starts no thread; isCancelled is cleared and only a warning is sent.
        if (voiceDataList.isEmpty()) {
            config.isCancelled = false
            callback?.onTaskWarning(config, 605423, "play track file, data is null")
            return
        }
        try {
            // An already ready track is released first, so that initWithParam builds a fresh one
            // for this session's device and sample rate.
            if (tracker.isAudioTrackReady) {
                tracker.release()
            }
            val trackTmp = AudioTrackParam()
            trackTmp.deviceInfo = config.audioDevice
            trackTmp.sampleRate = config.sampleRate
            if (tracker.initWithParam(trackTmp)) {
                callback?.onTaskPause(config)
                createPlayFileThread(config)
            } else {
                reportError(config, 605422, "AudioTrack初始化错误")
            }
        } catch (e: Exception) {
            reportError(config, 605422, "AudioTrack初始化错误, $e")
        }
    }

    /**
     * Not synchronized, so the play thread itself reaches it through reportError or when its data
     * runs out.
     */
    private fun realStopPlay(config: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(tag, "realStopPlay", config)
        try {
            if (playThread != null) {
                // Clearing isCancelled makes the play loop end at its next check, and the join
                // gives it up to 200 ms to do so.
                config?.isCancelled = false
                if (playThread?.isAlive == true) {
                    playThread?.join(200)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // isPaused is read before stop and then passed to onTaskComplete, so the callback
            // receives the state the track had before stopping.
            val isPaused = tracker.isPaused
            if (isPaused) {
                tracker.stop()
            }
            config?.let {
                callback?.onTaskComplete(it, isPaused)
            }
        } catch (e: Exception) {
            config?.let { c ->
                callback?.onTaskWarning(c, 605424, "AudioTrack停止播放错误, $e")
            }
        }

        // Data is dropped only for the session that loaded it; a stop carrying another sessionId
        // leaves the cache and the read position untouched.
        if (config != null && playId == config.sessionId) {
            lock.writeLock().lock()
            try {
                voiceDataList.clear()
                hadOutSize = 0
            } finally {
                lock.writeLock().unlock()
            }
        }
    }

    fun setCallback(streamType: Int, callback: SynthesisTaskCallback) {
        this.callback = callback
        tracker.setStreamType(streamType)
    }

    @Synchronized
    fun stopPlay(config: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(tag, "stopPlay", config)
        realStopPlay(config)
    }

    fun pausePlay(config: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(tag, "pausePlay", config)
        // Clearing isCancelled makes the play loop exit after its current chunk, and hadOutSize is
        // kept for resumePlay. tracker.pause and onTaskStart run only when tracker.isPaused
        // reports true.
        config?.isCancelled = false
        if (tracker.isPaused) {
            try {
                tracker.pause()
                config?.let { callback?.onTaskStart(it) }
            } catch (e: Exception) {
                config?.let {
                    callback?.onTaskWarning(it, 605425, "AudioTrack暂停播放错误, $e")
                }
            }
        }
    }

    fun resumePlay(config: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(tag, "resumePlay", config)
        val c = config ?: return
        if (c.isTerminated) {
            return
        }
        // The new thread continues from hadOutSize, because pausing does not clear the list.
        if (tracker.isPlaying || !tracker.isPaused) {
            c.isCancelled = true
            createPlayFileThread(c)
        }
    }

    @Synchronized
    fun startPlayCache(ttsActualSynConfig: ActualSynthesisConfig, data: ArrayList<Byte>) {
        TtsFuseLogger.debugWithSession(tag, "startPlayCache size =${data.size}", ttsActualSynConfig)
        // An earlier play thread is detached so it leaves its loop, and gets the same bounded wait
        // as a stop.
        val oldThread = playThread
        playThread = null
        try {
            // The current thread is skipped because a thread joining itself just waits out the
            // whole timeout.
            if (oldThread?.isAlive == true && oldThread !== Thread.currentThread()) {
                oldThread.join(200)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // playId is set before the data is loaded, so a later stop for this session will clear it.
        playId = ttsActualSynConfig.sessionId
        lock.writeLock().lock()
        try {
            hadOutSize = 0
            voiceDataList.clear()
            voiceDataList.addAll(data)
        } finally {
            lock.writeLock().unlock()
        }
        // onTaskFinish fires once the data is loaded, before the track is initialised or any byte
        // is played.
        callback?.onTaskFinish(ttsActualSynConfig)

        realPlayFile(ttsActualSynConfig)
    }

    fun isTrackReady(): Boolean {
        return tracker.isAudioTrackReady
    }

    private class PlayFileRunnable(
        private val config: ActualSynthesisConfig,
        private val player: TrackFilePlayer,
        private val sessionConfig: ActualSynthesisConfig
    ) : Runnable {
        override fun run() {
            try {
                // The loop runs only while this flag stays true; pausePlay, realStopPlay and the
                // empty-data path set it to false.
                sessionConfig.isCancelled = true
                if (player.tracker.isAudioTrackReady) {
                    player.tracker.startPlayback()
                    var playIndex = 0
                    val bufferSize = player.tracker.bufferSize
                    TtsFuseLogger.debugWithSession(
                        player.tag,
                        "createPlayFileThread bufferSize=$bufferSize dataSize=${player.voiceDataList.size} " +
                                "${sessionConfig.isCancelled} ${config.isTerminated}",
                        sessionConfig
                    )
                    // Reused for each chunk; only the first bufferLen bytes hold fresh data.
                    val audioData = ByteArray(bufferSize)
                    var totalBufferLen = 0
                    // 逐段写入播放器，直到数据读完、播放被停止或任务终止
                    while (true) {
                        val bufferLen = player.getVoiceData(audioData, sessionConfig)
                        if (TTSSdkState.isDebug) {
                            TtsFuseLogger.debugWithSession(
                                player.tag,
                                "playFile~~ playIndex=$playIndex, totalBufferLen=$totalBufferLen, bufferLen=$bufferLen, " +
                                        "${sessionConfig.isCancelled} ${config.isTerminated}",
                                sessionConfig
                            )
                        }
                        if (bufferLen > 0) {
                            totalBufferLen += bufferLen
                            playIndex += 1
                            // Fires once per thread, on its first written chunk, so each resume
                            // fires it again.
                            if (playIndex == 1) {
                                player.callback?.onTaskStop(config)
                            }
                            val ret = player.tracker.writeAudioData(audioData, bufferLen)
                            // A nonzero write result goes to reportError. Its stop clears
                            // isCancelled when a thread is recorded, which ends the loop at the
                            // check below.
                            if (ret != 0) {
                                player.reportError(config, 605423, "AudioTrack播放错误, ret=$ret")
                            }
                        } else {
                            // Reached when getVoiceData returns -2. The stop clears this session's
                            // data, onTaskSkip follows, and the bufferLen check then breaks out.
                            player.realStopPlay(sessionConfig)
                            player.callback?.onTaskSkip(config)
                        }
                        // The identity check lets startPlayCache or a newer thread end this loop
                        // simply by replacing playThread.
                        if (bufferLen < 0 || !config.isCancelled || config.isTerminated ||
                            player.playThread !== Thread.currentThread()
                        ) {
                            break
                        }
                    }
                } else {
                    player.reportError(config, 605420, "play File track player not init")
                }
            } catch (e: Exception) {
                TtsFuseLogger.debug(player.tag, "play error ex=$e")
                player.reportError(config, 605423, "play File error, ex=$e")
            } finally {
                TtsFuseLogger.debug(player.tag, "play finally")
            }
        }
    }

}
