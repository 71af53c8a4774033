/*
 * Coordinates text-to-speech synthesis between a SynthesisManager engine and a DiskCacheManager.
 * init must run first: it sizes the cache and builds the offline engine config from the caller's
 * settings. Each start call builds a fresh VoiceDataSynthesisDispatcher, wires where synthesized
 * data flows, stores the dispatcher on the config as synthesisListener and starts the engine.
 * stopSynthesis and feedAudioBuffer later find that routing again through the same config field.
 */
package com.meituan.ai.speech.fusetts.data

import android.content.Context
import com.meituan.ai.speech.fusetts.cache.DiskCacheManager
import com.meituan.ai.speech.fusetts.config.TTSEmbedInitConfig
import com.meituan.ai.speech.fusetts.config.TTSInitConfig
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.synthesis.DataSynthesisForwarder
import com.meituan.ai.speech.fusetts.synthesis.SynthesisManager
import com.meituan.ai.speech.fusetts.synthesis.SynthesisDataManager
import com.meituan.ai.speech.fusetts.synthesis.VoiceDataSynthesisDispatcher
import com.meituan.ai.speech.fusetts.taskmanager.SynthesisEventListener
import com.meituan.ai.speech.fusetts.taskmanager.SynthesisStartListener

class TTSDataManager {
    private val tag = "DataManager"
    private val synthesisEngine: SynthesisManager = SynthesisManager()

    private val cacheManager: DiskCacheManager = DiskCacheManager()

    /**
     * Cleared by stopSynthesis; nothing in this class assigns a non-null value.
     */
    var currentConfig: ActualSynthesisConfig? = null

    /**
     * The cache is set up before the engine, whose voice, language and loader options are copied
     * field by field from the init config.
     */
    fun init(context: Context, ttsInitConfig: TTSInitConfig) {
        // 初始化预合成缓存功能
        cacheManager.init(context, ttsInitConfig.cacheMaxSize)

        // 初始化离线合成引擎
        val ttsEmbedInitConfig = TTSEmbedInitConfig()
        ttsEmbedInitConfig.ttsEmbedInitVoiceName = ttsInitConfig.defaultOfflineVoiceName
        ttsEmbedInitConfig.ttsEmbedLoadVoiceNameList = ttsInitConfig.offlineVoiceNameList
        ttsEmbedInitConfig.loadLibraryByDynLoader = ttsInitConfig.shouldUseDyLoader
        ttsEmbedInitConfig.ttsEmbedDefaultLanguage = ttsInitConfig.defaultLanguage
        ttsEmbedInitConfig.ttsEmbedLoadLanguageList = ttsInitConfig.languageList
        synthesisEngine.initSynthesisManager(context, ttsEmbedInitConfig)
    }

    /**
     * Synthesis without playback, with results reaching the caller's SynthesisEventListener either
     * directly or through the disk cache.
     */
    fun startOnlySynthesis(ttsActualSynConfig: ActualSynthesisConfig, callback: SynthesisEventListener) {
        TtsFuseLogger.infoWithSession(tag, "startOnlySynthesis", ttsActualSynConfig)
        startSynthesis(false, ttsActualSynConfig, null, callback)
    }

    /**
     * Synthesis for playback, with audio buffered in memory and later pulled through
     * feedAudioBuffer.
     */
    fun startSynthesisForPlay(
        ttsActualSynConfig: ActualSynthesisConfig,
        playSynthesisVoiceCallback: SynthesisStartListener
    ) {
        TtsFuseLogger.infoWithSession(tag, "startSynthesisForPlay", ttsActualSynConfig)
        startSynthesis(true, ttsActualSynConfig, playSynthesisVoiceCallback, null)
    }

    private fun startSynthesis(
        forPlay: Boolean,
        config: ActualSynthesisConfig,
        playCallback: SynthesisStartListener?,
        callback: SynthesisEventListener?
    ) {
        TtsFuseLogger.infoWithSession(tag, "realStartSynthesis", config)
        val dispatcher = VoiceDataSynthesisDispatcher()

        // Play path: a SynthesisDataManager buffers this session's audio, and when caching is
        // enabled the disk cache's save callback also receives the data.
        if (forPlay) {
            val cache = SynthesisDataManager()
            dispatcher.downstreamListener = cache
            dispatcher.playCallback = playCallback
            cache.startVoiceCache(config.sessionId)
            if (config.isCacheEnabled) {
                dispatcher.cache = cacheManager.saveCallback
                cacheManager.initSaveCallback(config.sessionId)
            } else {
                dispatcher.cache = null
            }
        } else {
            // Only-synthesis path: with caching on, the cache's task callback is bound to the
            // caller's listener and has no downstream listener beside it; otherwise a
            // DataSynthesisForwarder passes data straight to the listener.
            if (config.isCacheEnabled) {
                cacheManager.initTaskCallback(config.sessionId, callback)
                dispatcher.cache = cacheManager.taskCallback
                dispatcher.downstreamListener = null
            } else {
                val forwarder = DataSynthesisForwarder()
                forwarder.init(config.sessionId, callback)
                dispatcher.downstreamListener = forwarder
                dispatcher.cache = null
            }
        }

        // stopSynthesis and feedAudioBuffer read this dispatcher back from synthesisListener.
        config.synthesisListener = dispatcher
        synthesisEngine.startSynthesis(config)
    }

    /**
     * Accepts null; stops the engine first, then resets the in-memory play buffer if this config
     * used one.
     */
    fun stopSynthesis(config: ActualSynthesisConfig?) {
        TtsFuseLogger.infoWithSession(tag, "stopSynthesis", config)

        synthesisEngine.stopSynthesis(config)

        val listener = config?.synthesisListener
        if (listener is VoiceDataSynthesisDispatcher) {
            val downstreamListener = listener.downstreamListener
            if (downstreamListener is SynthesisDataManager) {
                downstreamListener.reset()
            }
        }

        currentConfig = null
    }

    /**
     * These checks only delegate to the engine.
     */
    fun isSynthesisAllowed(config: ActualSynthesisConfig?): Boolean {
        return synthesisEngine.isSynthesisAllowed(config)
    }

    fun isPlayAllowed(config: ActualSynthesisConfig?): Boolean {
        return synthesisEngine.isPlayAllowed(config)
    }

    fun isStopAllowed(ttsActualSynConfig: ActualSynthesisConfig): Boolean {
        return synthesisEngine.isStopAllowed(ttsActualSynConfig)
    }

    /**
     * Audio held by the disk cache for this config, returned as a boxed list of bytes.
     */
    fun cachedAudio(actualSynConfig: ActualSynthesisConfig): ArrayList<Byte> {
        return cacheManager.getCachedAudio(actualSynConfig)
    }

    /**
     * Fills buffer from the session's play buffer and returns the SynthesisDataManager's result;
     * -4 comes back unchanged when the config has no play-path buffer, as for an only-synthesis
     * task.
     */
    fun feedAudioBuffer(ttsActualSynConfig: ActualSynthesisConfig, buffer: ByteArray): Int {
        var result = -4
        val synthesisListener1 = ttsActualSynConfig.synthesisListener
        if (synthesisListener1 is VoiceDataSynthesisDispatcher) {
            val downstreamListener = synthesisListener1.downstreamListener
            if (downstreamListener is SynthesisDataManager) {
                result = downstreamListener.getVoiceData(ttsActualSynConfig.sessionId, buffer)
            }
        }

        return result
    }

    val isEngineReady: Boolean
        /**
         * 是否已经初始化
         */
        get() = this.synthesisEngine.isInitialized()

    /**
     * Only the engine is released; the disk cache is not touched here.
     */
    fun releaseEngine() {
        synthesisEngine.release()
    }
}
