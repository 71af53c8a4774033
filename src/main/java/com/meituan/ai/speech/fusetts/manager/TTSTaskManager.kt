/*
 * Runs text-to-speech requests one at a time on a single-thread scheduled executor, either as
 * synthesis with playback or as synthesis only, chosen by each config's ttsTaskMode. startTTS
 * raises the shared session flag, checks that a synthesizer can be created, adds the config to
 * curTaskList and submits a TTSTask; stopTTS removes the config, so a task that has not yet run
 * does nothing. Playback mode plays cached audio through the file player when a cache exists, and
 * otherwise starts the voice player and has DataManager stream synthesis into it. Events return
 * through one of two listener objects, which end the task via setTaskEnd. A restart request from
 * playback switches between online and embedded synthesis and starts again on the same config.
 */
package com.meituan.ai.speech.fusetts.manager

import android.os.SystemClock
import com.meituan.ai.speech.fusetts.helper.VoiceConvertHelper
import com.meituan.ai.speech.fusetts.player.AudioTrackLocalFilePlay
import com.meituan.ai.speech.fusetts.player.AudioTrackVoicePlay
import com.meituan.ai.speech.fusetts.synthesis.SynthesisManager
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.event.CommonCallback
import com.meituan.ai.speech.tts.base.event.TTSErrorCode
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.synth.IDataSynthesisListener
import com.meituan.ai.speech.tts.base.synth.ITaskPlaySynthesisCallback
import com.sankuai.android.jarvis.Jarvis
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class TTSTaskManager(
    dataManager: DataManager
) {
    /**
     * The file player handles only cached audio (isPlayLocalCache true). The voice player handles
     * audio synthesized live, and DataManager feeds it directly.
     */
    private var mAudioTrackFilePlay = AudioTrackLocalFilePlay()
    private var mAudioTrackVoicePlay = AudioTrackVoicePlay(dataManager)

    /**
     * Being in this list is what lets a TTSTask run. The list is written from the caller's thread
     * and from callbacks, and read on the executor thread. remove matches by equals and drops only
     * the first entry, so a config added twice stays in the list once after one removal.
     */
    private var curTaskList = CopyOnWriteArrayList<TTSActualSynConfig>()

    /**
     * A single thread means TTSTask run bodies execute one at a time, in the order startTTS
     * submitted them.
     */
    private val threadPool: ScheduledExecutorService = Jarvis.newSingleThreadScheduledExecutor("fuse_tts_task")
    private var mDataManager: DataManager = dataManager
    /**
     * Single flag shared by all tasks: setTaskStart sets it, and setTaskEnd/resetTaskEnd clear it.
     * Once it is cleared, the synthesis-only callbacks drop every later event, so a late callback
     * from a stopped task reaches no listener. A late complete or fail of a stopped or finished
     * task is dropped even after a later task has set the flag again, so it cannot end that task.
     */
    private var mIsSessionStarting =AtomicBoolean(false)
    /**
     * Separate from DataManager: it is used only for the init check in startTTS and the stop in
     * realStopTTS.
     */
    private val synthesisManager = SynthesisManager()
    /**
     * Starts at 0, so a realStopTTS(null) made before any task has run takes the playback branch.
     */
    private var mTtsTaskMode = 0

    /**
     * Acts only when isCanPlay reports a player in use, then routes by isPlayLocalCache. A null
     * config does nothing.
     */
    fun pausePlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.i(TAG, "pausePlay", ttsActualSynConfig?.sessionId)
        // isCanPlay returns true when a player is initialised, so this returns early only when
        // neither player is in use.
        if (!isCanPlay()) {
            return
        }
        if (ttsActualSynConfig != null) {
            if (ttsActualSynConfig.isPlayLocalCache) {
                mAudioTrackFilePlay.pausePlay(ttsActualSynConfig)
            } else {
                mAudioTrackVoicePlay.pausePlay(ttsActualSynConfig)
            }
        }

    }

    /**
     * Mirrors pausePlay: same in-use gate and same routing by isPlayLocalCache between the file
     * player and the voice player.
     */
    fun resumePlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.i(TAG, "resumePlay", ttsActualSynConfig?.sessionId)
        if (!isCanPlay()) {
            return
        }
        if (ttsActualSynConfig != null) {
            if (ttsActualSynConfig.isPlayLocalCache) {
                mAudioTrackFilePlay.resumePlay(ttsActualSynConfig)
            } else {
                mAudioTrackVoicePlay.resumePlay(ttsActualSynConfig)
            }
        }
    }

    /**
     * setTaskStart runs before the init check. A failed init therefore still emits onTaskStart,
     * then onTaskEnd, then onTTSFailed, in that order.
     */
    fun startTTS(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.i(TAG, "startTTS", ttsActualSynConfig.sessionId)
        setTaskStart(ttsActualSynConfig.sessionId)
        // The && short-circuits, so createSynthesizer is called only when checkSynthesizerInit
        // returns true.
        val isInitSynthesis = synthesisManager.checkSynthesizerInit(ttsActualSynConfig) && synthesisManager.createSynthesizer(ttsActualSynConfig)
        if(!isInitSynthesis){
            setTaskEnd(ttsActualSynConfig)
            CommonCallback.onTTSFailed(ttsActualSynConfig, TTSErrorCode.TTS_SYNTHESIS_CANNOT_SYNTHESIS, "暂不能合成")
            return
        }
        // The config is added before submit, so the task's contains check passes. With the order
        // reversed, the executor could run the task first and drop it.
        curTaskList.add(ttsActualSynConfig)
        threadPool.submit(TTSTask(ttsActualSynConfig))
    }

    /**
     * Removing first makes a queued TTSTask for this config return without starting anything.
     * realStopTTS then stops whatever is already running.
     */
    fun stopTTS(ttsActualSynConfig: TTSActualSynConfig?) {
        curTaskList.remove(ttsActualSynConfig)
        realStopTTS(ttsActualSynConfig)
    }

    /**
     * Passed only to DataManager.startOnlySynthesis, so it receives events for synthesis-only
     * tasks. Complete and fail end the task before reporting the result, and they also skip
     * configs already marked isTaskFinish. Data and start check only the shared flag.
     */
    private val mTaskSynthesisCallback: IDataSynthesisListener = object : IDataSynthesisListener {
        override fun dataSynthesisComplete(
            ttsActualSynConfig: TTSActualSynConfig,
            hasPlayBuf: Boolean
        ) {
            LocalLogger.i(
                TAG,
                "onSynthesisComplete==mTtsTaskMode=" + mTtsTaskMode,
                ttsActualSynConfig.sessionId
            )
            if (!mIsSessionStarting.get() || ttsActualSynConfig.isTaskFinish) {
                return
            }
            setTaskEnd(ttsActualSynConfig)
            CommonCallback.onSynthesisComplete(ttsActualSynConfig)
            CommonCallback.onTTSCompleted(ttsActualSynConfig)
        }

        override fun dataSynthesisFail(
            ttsActualSynConfig: TTSActualSynConfig,
            errorCode: Int,
            errorMsg: String
        ) {
            LocalLogger.i(
                TAG,
                "onSynthesisFailed, code=$errorCode, message=$errorMsg",
                ttsActualSynConfig.sessionId
            )
            if (!mIsSessionStarting.get() || ttsActualSynConfig.isTaskFinish) {
                return
            }
            setTaskEnd(ttsActualSynConfig)
            CommonCallback.onSynthesisFailed(ttsActualSynConfig, errorCode, errorMsg)
            CommonCallback.onTTSFailed(ttsActualSynConfig, errorCode, errorMsg)
        }

        override fun dataSynthesisReceiveData(
            ttsActualSynConfig: TTSActualSynConfig,
            data: ByteArray?,
            tag: Int
        ) {
            LocalLogger.i(
                TAG,
                "onDataReceived, pkgIndex=$tag-dataSize=" + data?.size,
                ttsActualSynConfig.sessionId
            )
            if (!mIsSessionStarting.get()) {
                return
            }
            CommonCallback.onDataReceived(ttsActualSynConfig, data, tag)
        }

        override fun dataSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.i(TAG, "onSynthesisStart", ttsActualSynConfig.sessionId)
            if (!mIsSessionStarting.get()) {
                return
            }
            CommonCallback.onSynthesisStart(ttsActualSynConfig)
        }
    }

    /**
     * Checks the voice player first, then the file player, and returns true as soon as one reports
     * isInit. It returns false only when neither does.
     */
    private fun isCanPlay(): Boolean {
        if (mAudioTrackVoicePlay.isInit) {
            LocalLogger.e(TAG, "Voice AudioTrack播放器正在使用中")
            return true
        } else if (mAudioTrackFilePlay.isInit) {
            LocalLogger.e(TAG, "File AudioTrack播放器正在使用中")
            return true
        }

        LocalLogger.d(TAG, "checkCanPlay 播放器可用")
        return false
    }

    /**
     * Registered with both players. It tracks isPlaying, isSynthesising and isTaskStart on the
     * config, so the task ends when the later of synthesis and playback finishes.
     */
    private val mTaskPlaySynthesisCallback: ITaskPlaySynthesisCallback =
        object : ITaskPlaySynthesisCallback {
            override fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(
                    TAG,
                    "onSynthesisStart " + ttsActualSynConfig.isPlaying,
                    ttsActualSynConfig.sessionId
                )
                // Embedded synthesis counts as running from its start event. Online synthesis
                // counts only from its first data packet, in onDataReceived below.
                if (!ttsActualSynConfig.onlineSynMode) {
                    ttsActualSynConfig.isSynthesising = true
                }
            }

            override fun onDataReceived(
                ttsActualSynConfig: TTSActualSynConfig,
                bytes: ByteArray?,
                pkgIndex: Int
            ) {
                if (ttsActualSynConfig.onlineSynMode) {
                    ttsActualSynConfig.isSynthesising = true
                }
            }

            // isPlaying stays true until onPlayCompleted, onPlayFailed or onPlayStopped clears it.
            // onSynthesisComplete and onSynthesisFailed read it.
            override fun onPlayReady(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(TAG, "onPlayReady", ttsActualSynConfig.sessionId)
                ttsActualSynConfig.isPlaying = true
                CommonCallback.onPlayReady(ttsActualSynConfig)
            }

            override fun onPlayBuffer(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(TAG, "onPlayBuffer", ttsActualSynConfig.sessionId)
                ttsActualSynConfig.isPlayingBlocked = true
                CommonCallback.onPlayBuffer(ttsActualSynConfig)
            }

            override fun onPlayStart(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(TAG, "onPlayStart", ttsActualSynConfig.sessionId)
                CommonCallback.onPlayStart(ttsActualSynConfig)
                CommonCallback.onPlayPlaying(ttsActualSynConfig)
            }

            // Ends the task whatever the synthesis state is, then reports onTTSCompleted after
            // onTaskEnd.
            override fun onPlayCompleted(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(TAG, "onPlayCompleted", ttsActualSynConfig.sessionId)
                ttsActualSynConfig.isPlaying = false
                CommonCallback.onPlayCompleted(ttsActualSynConfig)
                setPlaySynthesisTaskEnd(ttsActualSynConfig)
                CommonCallback.onTTSCompleted(ttsActualSynConfig)
            }

            override fun onPlayPaused(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(TAG, "onPlayPaused", ttsActualSynConfig.sessionId)
                CommonCallback.onPlayPaused(ttsActualSynConfig)
            }

            override fun onPlayFailed(
                ttsActualSynConfig: TTSActualSynConfig,
                errorCode: Int,
                errorMsg: String
            ) {
                LocalLogger.i(
                    TAG,
                    "onPlayFailed, " + ttsActualSynConfig.isSynthesising + " " + ttsActualSynConfig.isTaskStart + " code=" + errorCode + ", message=" + errorMsg,
                    ttsActualSynConfig.sessionId
                )
                CommonCallback.onPlayFailed(ttsActualSynConfig, errorCode, errorMsg)
                ttsActualSynConfig.isPlaying = false
                // If synthesis is still running, only onPlayFailed is reported here. The task
                // stays open until onSynthesisComplete or onSynthesisFailed sees isPlaying,
                // cleared just above, as false and ends it.
                if (!ttsActualSynConfig.isSynthesising && ttsActualSynConfig.isTaskStart) {
                    setPlaySynthesisTaskEnd(ttsActualSynConfig)
                    CommonCallback.onTTSFailed(ttsActualSynConfig, errorCode, errorMsg)
                }
            }

            override fun onPlayStopped(
                ttsActualSynConfig: TTSActualSynConfig, isStopAudioTrack: Boolean
            ) {
                LocalLogger.i(
                    TAG,
                    "onPlayStopped, isSynthesising=" + ttsActualSynConfig.isSynthesising,
                    ttsActualSynConfig.sessionId
                )
                // Stopping never ends the task here. realStopTTS ends it after telling the player
                // to stop.
                if (isStopAudioTrack) {
                    CommonCallback.onPlayStopped(ttsActualSynConfig)
                }
                ttsActualSynConfig.isPlaying = false
            }

            override fun onSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(
                    TAG,
                    "onSynthesisComplete111 " + ttsActualSynConfig.isPlaying,
                    ttsActualSynConfig.sessionId
                )
                ttsActualSynConfig.isSynthesising = false
                // While audio is still playing, ending is left to onPlayCompleted or onPlayFailed.
                if (!ttsActualSynConfig.isPlaying) {
                    setPlaySynthesisTaskEnd(ttsActualSynConfig)
                    CommonCallback.onTTSCompleted(ttsActualSynConfig)
                }
            }

            override fun onSynthesisFailed(
                ttsActualSynConfig: TTSActualSynConfig,
                errorCode: Int,
                errorMsg: String
            ) {
                LocalLogger.i(
                    TAG,
                    "onSynthesisFailed, code=" + errorCode + ", message=" + errorMsg + " isPlaying=" + ttsActualSynConfig.isPlaying + " isTaskStart=" + ttsActualSynConfig.isTaskStart + " isNetSyn=" + ttsActualSynConfig.onlineSynMode,
                    ttsActualSynConfig.sessionId
                )
                ttsActualSynConfig.isSynthesising = false
                // Example: playback fails mid-synthesis, and onPlayFailed skips because
                // isSynthesising is true. This synthesis failure then sees isPlaying false and
                // isTaskStart true, so it ends the task exactly once.
                if (!ttsActualSynConfig.isPlaying && ttsActualSynConfig.isTaskStart) {
                    setPlaySynthesisTaskEnd(ttsActualSynConfig)
                    CommonCallback.onTTSFailed(ttsActualSynConfig, errorCode, errorMsg)
                }
            }

            // Clearing isTaskStart makes the isTaskStart checks in onPlayFailed and
            // onSynthesisFailed skip any later event for this config.
            private fun setPlaySynthesisTaskEnd(ttsActualSynConfig: TTSActualSynConfig) {
                ttsActualSynConfig.isTaskStart = false
                setTaskEnd(ttsActualSynConfig)
            }

            // Resets the three per-config flags that the handlers above test, so earlier values on
            // the same config do not decide the end of this run.
            override fun onTaskStart(ttsActualSynConfig: TTSActualSynConfig) {
                LocalLogger.i(TAG, "onTaskStart", ttsActualSynConfig.sessionId)
                ttsActualSynConfig.isPlaying = false
                ttsActualSynConfig.isSynthesising = false
                ttsActualSynConfig.isTaskStart = true
            }

            // Records that a switch happened and why, then rebuilds the mode and restarts playback
            // on the same config object.
            override fun onTryRestart(
                ttsActualSynConfig: TTSActualSynConfig,
                errorCode: Int,
                errorMsg: String
            ) {
                LocalLogger.i(TAG, "onTryRestart", ttsActualSynConfig.sessionId)

                ttsActualSynConfig.onlineOfflineSwitch = true
                ttsActualSynConfig.onlineOfflineSwitchErrorCode = errorCode
                synModeNetEmbedSwitch(ttsActualSynConfig)
            }
        }

    /**
     * Delegates to DataManager only.
     */
    fun release() {
       mDataManager.release()
    }

    /**
     * The cache is used only when isSaveSynthesisCache is set and DataManager returns at least one
     * byte. An empty cache falls through to live synthesis.
     */
    private fun startSynthesisAndPlay(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.i(
            TAG,
            "startActualSynthesisAndPlay text=" + ttsActualSynConfig.synthesisText,
            ttsActualSynConfig.sessionId
        )
        //判断是否需要读取缓存音频并播放
        if (ttsActualSynConfig.isSaveSynthesisCache) {
            val data: ArrayList<Byte> = mDataManager.getSynthesisCacheData(ttsActualSynConfig)
            LocalLogger.i(
                TAG,
                "startActualSynthesisAndPlay --- cacheData=" + data.size,
                ttsActualSynConfig.sessionId
            )
            if (data.size > 0) {
                realStartPlayCache(ttsActualSynConfig, data)
            } else {
                realStartSynthesisAndPlay(ttsActualSynConfig)
            }
        } else {
            realStartSynthesisAndPlay(ttsActualSynConfig)
        }
    }

    private fun realStartPlayCache(
        ttsActualSynConfig: TTSActualSynConfig,
        data: ArrayList<Byte>
    ) {
        LocalLogger.i(
            TAG,
            "realStartPlayData data=" + data.size,
            ttsActualSynConfig.sessionId
        )
        // onCacheMatched is reported before the format check, so it fires even when no player
        // starts.
        CommonCallback.onCacheMatched(ttsActualSynConfig)
        if (1 == checkPlayModeByFormat(ttsActualSynConfig.actualAudioFormat)) {
            // Setting isPlayLocalCache routes later pause, resume and stop calls to the file
            // player. Both timing fields are stamped at the start of cache playback.
            ttsActualSynConfig.isPlayLocalCache = true
            ttsActualSynConfig.synthesisFirstPacketTime = SystemClock.elapsedRealtime()
            ttsActualSynConfig.firstPlayTime = SystemClock.elapsedRealtime()
            // The callback is registered before playback starts, so the earliest player events
            // reach mTaskPlaySynthesisCallback.
            mAudioTrackFilePlay.setPlayerCallback(
                ttsActualSynConfig.audioSource, mTaskPlaySynthesisCallback
            )
            mAudioTrackFilePlay.startPlayCache(ttsActualSynConfig, data)
        }
    }

    /**
     * 真正开始合成
     */
    private fun realStartSynthesisAndPlay(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.i(
            TAG,
            "realStartSynthesisAndPlay",
            ttsActualSynConfig.sessionId
        )
        // Reached for fresh tasks without a usable cache and for restarts from onTryRestart.
        val playMode = checkPlayModeByFormat(ttsActualSynConfig.actualAudioFormat)
        // Cleared so that later pause, resume and stop calls go to the voice player, even if this
        // config earlier played from the cache.
        ttsActualSynConfig.isPlayLocalCache = false
        if (1 == playMode) {
            mAudioTrackVoicePlay.setPlayerSynthesisCallback(
                ttsActualSynConfig.audioSource, mTaskPlaySynthesisCallback
            )
            // The player is started before DataManager begins synthesis into it.
            mAudioTrackVoicePlay.startPlaySynthesis(ttsActualSynConfig)
            mDataManager.startSynthesisForPlay(ttsActualSynConfig, mAudioTrackVoicePlay)
        } else {
            // The voice player plays pcm only, so any other format ends the task as a play failure.
            setTaskEnd(ttsActualSynConfig)
            CommonCallback.onTTSFailed(ttsActualSynConfig, TTSErrorCode.TTS_PLAY_ERROR, "暂不支持播放该音频格式")
        }
    }

    /**
     * 真正开始仅合成
     */
    private fun realStartOnlySynthesis(
        ttsActualSynConfig: TTSActualSynConfig
    ) {
        // No player takes part. Results reach the caller only through mTaskSynthesisCallback.
        mDataManager.startOnlySynthesis(ttsActualSynConfig, mTaskSynthesisCallback)
    }

    /**
     * 具体停止工作
     */
    private fun realStopTTS(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.i(
            TAG,
            "realStopTTS mTtsTaskMode=" + mTtsTaskMode + ", mCurrentPlayMode=" + ttsActualSynConfig?.isPlayLocalCache,
            ttsActualSynConfig?.sessionId
        )
        // Synthesis is stopped in DataManager and in SynthesisManager before any player is
        // touched.
        mDataManager.stopSynthesis(ttsActualSynConfig)
        synthesisManager.stopSynthesis(ttsActualSynConfig)
        // The config's own mode decides the branch. A null config falls back to mTtsTaskMode, the
        // mode of the last task that ran.
        if ((ttsActualSynConfig?.ttsTaskMode ?: mTtsTaskMode) == 1) {
            // In synthesis-only mode only the shared flag is cleared, and only when the flag is
            // set and isCanSynthesis passes. The config stays in curTaskList, and onTaskEnd is not
            // sent.
            if (synthesisManager.isCanSynthesis(ttsActualSynConfig) && mIsSessionStarting.get()) {
                resetTaskEnd()
            }
        } else {
            if (ttsActualSynConfig != null) {
                // Both branches pause the voice player, then stop the player that isPlayLocalCache
                // selects.
                if (ttsActualSynConfig.isPlayLocalCache) {
                    mAudioTrackVoicePlay.pausePlay(ttsActualSynConfig)
                    mAudioTrackFilePlay.stopPlay(ttsActualSynConfig)
                } else {
                    mAudioTrackVoicePlay.pausePlay(ttsActualSynConfig)
                    mAudioTrackVoicePlay.stopPlay(ttsActualSynConfig)
                }
            }

            // With a null config this only clears the flag and removes nothing that matters.
            // Example: realStopTTS(null) with mTtsTaskMode 0 touches no player and only resets the
            // flag.
            setTaskEnd(ttsActualSynConfig)
        }
    }

    fun releasePlay() {
    }

    /**
     * Returns the shared flag: true from setTaskStart until any task ends or resetTaskEnd runs.
     */
    fun checkReCall(): Boolean {
        LocalLogger.d(TAG, "SessionStarting checkReCall: " + mIsSessionStarting.get())
        return mIsSessionStarting.get()
    }

    /**
     * Clears the flag without touching curTaskList or sending onTaskEnd, unlike setTaskEnd.
     */
    private fun resetTaskEnd() {
        mIsSessionStarting.set(false)
        LocalLogger.d(TAG, "SessionStarting resetTaskEnd  " + mIsSessionStarting.get())
    }

    /**
     * The flag is shared, so ending any one task clears it for every task. isFinish is set after
     * onTaskEnd, and it makes a later TTSTask for the same config return early.
     */
    private fun setTaskEnd(ttsActualSynConfig: TTSActualSynConfig?) {
        mIsSessionStarting.set(false)
        curTaskList.remove(ttsActualSynConfig)
        if (ttsActualSynConfig != null) {
            LocalLogger.i(
                TAG,
                "SessionStarting setTaskEnd: " + mIsSessionStarting.get(),
                ttsActualSynConfig.sessionId
            )
            CommonCallback.onTaskEnd(ttsActualSynConfig)
            ttsActualSynConfig.isFinish = true
        }
    }

    /**
     * Takes only the session id, so no config state is changed at start. The per-config flags are
     * set in onTaskStart.
     */
    private fun setTaskStart(mSessionId: String) {
        mIsSessionStarting.set(true)
        LocalLogger.d(
            TAG,
            "SessionStarting setTaskStart: " + mIsSessionStarting.get() + " " + mSessionId
        )
        CommonCallback.onTaskStart(mSessionId)
    }

    // pcm -> 1, mp3 -> 2, other -> -1
    private fun checkPlayModeByFormat(format: String?): Int {
        // Only 1 (pcm) leads to playback in realStartPlayCache and realStartSynthesisAndPlay. Any
        // other format, null included, starts no player there; realStartSynthesisAndPlay then ends
        // the task as failed.
        return when (format) {
            "pcm" -> 1
            "mp3" -> 2
            else -> -1
        }
    }

    private fun synModeNetEmbedSwitch(config: TTSActualSynConfig) {
        // 切换合成模式 发音人 采样率
        val curConfigOnlineSynMode = config.onlineSynMode
        // Online to embedded: caching is turned off, and voice name and sample rate are converted
        // through VoiceConvertHelper. The format is forced to pcm, the only format
        // realStartSynthesisAndPlay plays.
        if (config.canModeNetSwitchEmbed()) {
            LocalLogger.i(TAG, "synModeNetEmbedSwitch 在线 --> 离线", config.sessionId)
            config.onlineSynMode = false
            config.isSaveSynthesisCache = false
            val curConfigActualVoiceName: String = config.actualVoiceName
            val curConfigActualSampleRate: Int = config.actualSampleRate
            //voiceName 和采样率转换为离线对应值
            config.actualVoiceName =
                VoiceConvertHelper.getEmbedVoiceNameForNet(
                    config.actualVoiceName, config.customVoiceNameConvertList,
                    config.lastVoiceNameConvertList
                )
            config.actualSampleRate =
                VoiceConvertHelper.getEmbedSampleRateForNetByVoiceName(
                    config.actualVoiceName,
                    config.customSampleRateConvertList
                )
            // The old values are captured first, so a change is logged only when the conversion
            // actually altered them.
            if (config.actualVoiceName != curConfigActualVoiceName) {
                LocalLogger.i(
                    TAG,
                    "synModeNetEmbedSwitch " + curConfigActualVoiceName + " --> " + config.actualVoiceName,
                    config.sessionId
                )
            }
            if (config.actualSampleRate != curConfigActualSampleRate) {
                LocalLogger.i(
                    TAG,
                    "synModeNetEmbedSwitch " + curConfigActualSampleRate + " --> " + config.actualSampleRate,
                    config.sessionId
                )
            }
            //离线使用pcm
            config.actualAudioFormat = "pcm"
        } else if (config.canModeEmbedSwitchNet()) {
            LocalLogger.i(TAG, "synModeNetEmbedSwitch 离线 --> 在线", config.sessionId)
            config.onlineSynMode = true
        }
        //合成器需要根据模式重新创建
        if (curConfigOnlineSynMode != config.onlineSynMode) {
            mDataManager.createSynthesizer(config)
        }
        reStartSynthesisAndPlay(config)
    }

    /**
     * Sends onTaskRestart, then goes straight to live synthesis. This skips the cache lookup and
     * the curTaskList and isStop checks that TTSTask applies.
     */
    private fun reStartSynthesisAndPlay(ttsActualSynConfig: TTSActualSynConfig) {
        CommonCallback.onTaskRestart(ttsActualSynConfig)
        realStartSynthesisAndPlay(ttsActualSynConfig)
    }

    /**
     * Runs on the single executor thread. It returns silently, with no callback, when the config
     * was removed or is already stopped or finished.
     */
    inner class TTSTask(private val ttsActualSynConfig: TTSActualSynConfig) : Runnable {
        override fun run() {
            LocalLogger.i(
                TAG,
                "TTSTask start",
                ttsActualSynConfig.sessionId
            )
            // A config removed by stopTTS or setTaskEnd between submit and run is skipped here.
            if (!curTaskList.contains(ttsActualSynConfig)) {
                return
            }
            if (ttsActualSynConfig.isStop || ttsActualSynConfig.isFinish) {
                return
            }
            // Shared field overwritten by each task that runs. realStopTTS branches on the mode of
            // the config it is given, and falls back to this value only when that config is null.
            mTtsTaskMode = ttsActualSynConfig.ttsTaskMode
            // 0: 合成并播放, 1: 仅合成
            when (mTtsTaskMode) {
                0 -> {
                    startSynthesisAndPlay(ttsActualSynConfig)
                }
                1 -> {
                    realStartOnlySynthesis(ttsActualSynConfig)
                }
            }
            LocalLogger.i(
                TAG,
                "TTSTask start-end",
                ttsActualSynConfig.sessionId
            )
        }
    }

    companion object {
        private const val TAG = "TTSTaskManager"
    }
}
