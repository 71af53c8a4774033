/*
 * Routes each TTS request to a shared SynthesisManager and decides where the synthesized audio
 * goes. realStartSynthesis builds a new VoiceDataSynthesisDispatcher for each request. In play
 * mode it gets an in-memory SynthesisDataManager, plus cache saving if the config asks for it. In
 * synthesis-only mode it gets a before-synthesis cache callback instead. The dispatcher is stored
 * in the config's dataSynthesisListener, and getPlayVoiceData and stopSynthesis later read it back
 * from that field. One CacheInfoManager is shared by all requests, sized by initDataManager and
 * reset at every start.
 */
package com.meituan.ai.speech.fusetts.manager

import android.content.Context
import com.meituan.ai.speech.fusetts.synthesis.SynthesisDataManager
import com.meituan.ai.speech.fusetts.synthesis.SynthesisManager
import com.meituan.ai.speech.fusetts.synthesis.VoiceDataSynthesisDispatcher
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.config.TTSInitConfig
import com.meituan.ai.speech.tts.base.data.cache.CacheInfoManager
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.synth.IDataSynthesisListener
import com.meituan.ai.speech.tts.base.synth.IPlaySynthesisVoiceCallback

class DataManager {
    companion object {
        private const val TAG = "DataManager"
    }
    /**
     * Creates, checks, runs, stops and releases the synthesizer for every config passed to this
     * class.
     */
    private val mSynthesisManager = SynthesisManager()
    /**
     * Held only for the getter; set by setCurrentTTSActualSynConfig and cleared by stopSynthesis.
     */
    private var mTTSActualSynConfig: TTSActualSynConfig? = null
    /**
     * Every start resets this manager, so cache tracking covers only the most recently started
     * session.
     */
    private val mCacheInfoManager = CacheInfoManager()


    /**
     *
     * 开始合成（播放或仅合成）
     * @param isPlay 是否用于播放
     */
    private fun realStartSynthesis(isPlay: Boolean,
                                   ttsActualSynConfig: TTSActualSynConfig?,
                                   synthesisListenerForPlayCallback: IPlaySynthesisVoiceCallback?,
                                   synthesisListener: IDataSynthesisListener?) {
        // The config is asserted non-null here, so a null config throws before any wiring is done.
        LocalLogger.i(TAG, "realStartSynthesis", ttsActualSynConfig!!.sessionId)
        val voiceDataSynthesisCallbackDispatcher = VoiceDataSynthesisDispatcher()
        if (isPlay) {
            mCacheInfoManager.reset()
            // Receives synthesized audio in memory; getPlayVoiceData later reads from it by
            // sessionId.
            val synthesisListenerForPlay = SynthesisDataManager()
            voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener = synthesisListenerForPlay
            voiceDataSynthesisCallbackDispatcher.playSynthesisVoiceCallback = synthesisListenerForPlayCallback
            synthesisListenerForPlay.startVoiceCache(ttsActualSynConfig.sessionId)
            if (ttsActualSynConfig.isSaveSynthesisCache) {
                mCacheInfoManager.startActualSynthesis(ttsActualSynConfig.sessionId)
                voiceDataSynthesisCallbackDispatcher.saveCacheCallback = mCacheInfoManager.actualCacheInfoCallback
            } else {
                // Set explicitly so a config without isSaveSynthesisCache saves no cache data.
                voiceDataSynthesisCallbackDispatcher.saveCacheCallback = null
            }
        } else {
            mCacheInfoManager.reset()
            // In synthesis-only mode the cache manager collects the data and reports to
            // synthesisListener.
            mCacheInfoManager.startBeforeSynthesis(ttsActualSynConfig.sessionId, synthesisListener)
            voiceDataSynthesisCallbackDispatcher.saveCacheCallback = mCacheInfoManager.beforeCacheInfoCallback
            // With no memory listener, getPlayVoiceData returns -4 and stopSynthesis skips
            // stopVoiceCache for this config.
            voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener = null
        }
        // This must be assigned before startSynthesis so the synthesizer's output reaches the
        // dispatcher.
        ttsActualSynConfig.dataSynthesisListener = voiceDataSynthesisCallbackDispatcher
        mSynthesisManager.startSynthesis(ttsActualSynConfig)
    }


    /**
     * 获取播放的语音合成数据
     * @return 读取的数据长度，无可用数据时为 -4
     */
    fun getPlayVoiceData(ttsActualSynConfig: TTSActualSynConfig, buffer: ByteArray): Int {
        // Follows the chain config → dispatcher → SynthesisDataManager. Any missing or differently
        // typed link gives -4, for example for a config started with startOnlySynthesis.
        if (ttsActualSynConfig.dataSynthesisListener != null && ttsActualSynConfig.dataSynthesisListener is VoiceDataSynthesisDispatcher) {
            val voiceDataSynthesisCallbackDispatcher = ttsActualSynConfig.dataSynthesisListener as VoiceDataSynthesisDispatcher
            if (voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener != null && voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener is SynthesisDataManager) {
                return (voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener as SynthesisDataManager).getVoiceData(ttsActualSynConfig.sessionId, buffer)
            }
        }
        return -4
    }

    /**
     * 开始合成（不播放）
     */
    fun startOnlySynthesis(ttsActualSynConfig: TTSActualSynConfig, synthesisListener: IDataSynthesisListener) {
        LocalLogger.i(TAG, "startOnlySynthesis", ttsActualSynConfig.sessionId)
        realStartSynthesis(false, ttsActualSynConfig, null, synthesisListener)
    }

    /**
     * 开始合成（并播放）
     */
    fun startSynthesisForPlay(ttsActualSynConfig: TTSActualSynConfig, synthesisListenerForPlayCallback: IPlaySynthesisVoiceCallback) {
        LocalLogger.i(TAG, "startSynthesisForPlay", ttsActualSynConfig.sessionId)
        realStartSynthesis(true, ttsActualSynConfig, synthesisListenerForPlayCallback, null)
    }

    fun stopSynthesis(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.i(TAG, "stopSynthesis", ttsActualSynConfig?.sessionId).also {
            // The synthesizer is stopped first, and only then the in-memory voice cache.
            mSynthesisManager.stopSynthesis(ttsActualSynConfig)
            if (ttsActualSynConfig?.dataSynthesisListener != null && ttsActualSynConfig.dataSynthesisListener is VoiceDataSynthesisDispatcher) {
                val voiceDataSynthesisCallbackDispatcher = ttsActualSynConfig.dataSynthesisListener as VoiceDataSynthesisDispatcher
                if (voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener != null && voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener is SynthesisDataManager) {
                    (voiceDataSynthesisCallbackDispatcher.voiceDataMemorySynthesisListener as SynthesisDataManager).stopVoiceCache()
                }
            }
            // Clears the current config whichever config was passed in.
            mTTSActualSynConfig = null
        }
    }


    fun checkInitSuccess(ttsActualSynConfig: TTSActualSynConfig?): Boolean {
        return mSynthesisManager.checkSynthesizerInit(ttsActualSynConfig)
    }


    fun createSynthesizer(ttsActualSynConfig: TTSActualSynConfig): Boolean {
        return mSynthesisManager.createSynthesizer(ttsActualSynConfig)
    }


    fun getCurrentTTSActualSynConfig(): TTSActualSynConfig? {
        return mTTSActualSynConfig
    }

    fun setCurrentTTSActualSynConfig(ttsActualSynConfig: TTSActualSynConfig?) {
        mTTSActualSynConfig = ttsActualSynConfig
    }




    /**
     * 获取缓存合成音频
     * @param actualSynConfig TTS 配置
     * @return ArrayList<Byte>
     */
    fun getSynthesisCacheData(actualSynConfig: TTSActualSynConfig): ArrayList<Byte> {
        return mCacheInfoManager.getSynthesisCacheData(actualSynConfig)
    }


    fun initDataManager(context: Context, ttsInitParam: TTSInitConfig) {
        // cacheMaxSize from the init config bounds the shared cache manager.
        mCacheInfoManager.init(context, ttsInitParam.cacheMaxSize)
    }

    /**
     * 释放
     */
    fun release() {
        mSynthesisManager.release()
    }




}
