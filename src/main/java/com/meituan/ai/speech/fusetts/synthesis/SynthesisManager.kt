/*
 * Chooses between an online and an offline speech synthesis engine and drives a synthesizer
 * through creation, start and stop. The constructor loads each engine through ServiceLoader and
 * keeps it only when exactly one provider is registered under its key. createSynthesizer stores
 * the new synthesizer on the TTSActualSynConfig, and startSynthesis and stopSynthesis later act on
 * that stored synthesizer, so creation must come first. checkSynthesizerInit and isCanSynthesis
 * gate offline-only configs on the offline engine's state.
 */
package com.meituan.ai.speech.fusetts.synthesis

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.interfaces.IOfflineTTS
import com.meituan.ai.speech.tts.base.interfaces.IOnlineTTS
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.sankuai.meituan.serviceloader.ServiceLoader

class SynthesisManager {
    private var mOfflineTTSManager: IOfflineTTS? = null
    private var mOnlineTTSManager: IOnlineTTS? = null

    companion object {
        private const val TAG = "SynthesisManager"
    }

    init {
        // Zero or several offline providers leave mOfflineTTSManager null, which later makes
        // offline-only configs fail checkSynthesizerInit.
        val offlineTTSProviders = ServiceLoader.loadInstances(IOfflineTTS::class.java, "fuse_tts_offline")
        if (offlineTTSProviders != null) {
            if (offlineTTSProviders.size == 1) {
                mOfflineTTSManager = offlineTTSProviders[0]
            } else {
                LocalLogger.i(
                    TAG,
                    "offlineProvider size:" + offlineTTSProviders.size + ",加载offlineTTS异常"
                )
            }
        } else {
            LocalLogger.i(TAG, "offlineProvider is null")
        }

        // Same one-provider rule for the online engine; checkSynthesizerInit does not look at it,
        // so a missing online engine only shows up when createSynthesizer gets a null synthesizer
        // and returns false.
        val onlineTTSProviders = ServiceLoader.loadInstances(IOnlineTTS::class.java, "fuse_tts_online")
        if (onlineTTSProviders != null) {
            if (onlineTTSProviders.size == 1) {
                mOnlineTTSManager = onlineTTSProviders[0]
            } else {
                LocalLogger.i(
                    TAG,
                    "onlineProvider size:" + onlineTTSProviders.size + ",加载onlineTTS异常"
                )
            }
        } else {
            LocalLogger.i(TAG, "onlineProvider is null")
        }
    }


    /**
     * Only offline-only configs are checked; a null config, or one that may use the online engine,
     * returns true without looking at either engine.
     */
    fun checkSynthesizerInit(ttsActualSynConfig: TTSActualSynConfig?): Boolean {
        if (ttsActualSynConfig != null && ttsActualSynConfig.isOnlyOfflineSynthesis) {
            if (mOfflineTTSManager == null) {
                return false
            } else if (!mOfflineTTSManager!!.isSoLoadSuccess!!) {
                return false
            }
        }
        return true
    }

    fun createSynthesizer(ttsActualSynConfig: TTSActualSynConfig): Boolean {
        val sessionId = ttsActualSynConfig.sessionId
        if (!checkSynthesizerInit(ttsActualSynConfig)) {
            LocalLogger.e(TAG, "createSynthesizer checkSynthesizerInit = false", sessionId)
            return false
        }
        try {
            LocalLogger.d(TAG, "createSynthesizer", sessionId)
            // onlineSynMode picks the engine; a null engine yields a null synthesizer through the
            // safe call, which leads to false below.
            if (ttsActualSynConfig.onlineSynMode) {
                ttsActualSynConfig.synthesizer = mOnlineTTSManager?.createSynthesizer()
            } else {
                ttsActualSynConfig.synthesizer = mOfflineTTSManager?.createSynthesizer()
            }
            if (ttsActualSynConfig.synthesizer != null) {
                return true
            } else {
                LocalLogger.e(TAG, "createSynthesizer is null", sessionId)
            }
        } catch (e: Exception) {
            // An exception from either engine is swallowed and reported as false.
            e.printStackTrace()
        }
        return false
    }

    /**
     * Adds the offline engine's isEngineCanSynthesis check on top of checkSynthesizerInit, again
     * only for offline-only configs.
     */
    fun isCanSynthesis(ttsActualSynConfig: TTSActualSynConfig?): Boolean {
        if (!checkSynthesizerInit(ttsActualSynConfig)) {
            return false
        }
        if (ttsActualSynConfig != null && ttsActualSynConfig.isOnlyOfflineSynthesis) {
            if (mOfflineTTSManager == null) {
                return false
            } else if (!mOfflineTTSManager!!.isEngineCanSynthesis!!) {
                return false
            }
        }
        return true
    }

    /**
     * 开始语音合成
     */
    fun startSynthesis(ttsActualSynConfig: TTSActualSynConfig) {
        val sessionId = ttsActualSynConfig.sessionId
        if (!checkSynthesizerInit(ttsActualSynConfig)) {
            LocalLogger.e(TAG, "还未初始化", sessionId)
        } else {
            LocalLogger.d(
                TAG, "startSynthesis isOnline-" + ttsActualSynConfig.onlineSynMode,
                sessionId
            )
            // Without a dataSynthesisListener nothing starts and no error is logged, so callers
            // must attach the listener before this call.
            if (ttsActualSynConfig.dataSynthesisListener != null) {
                ttsActualSynConfig.synthesizer?.startSynthesis(ttsActualSynConfig)
            }
        }
    }

    /**
     * 终止语音合成
     */
    fun stopSynthesis(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.d(TAG, "stopSynthesis", ttsActualSynConfig?.sessionId)
        // A null config, or one without a synthesizer, makes this a no-op after the log line.
        if (ttsActualSynConfig != null) {
            ttsActualSynConfig.synthesizer?.stopSynthesis(ttsActualSynConfig)
        }
    }

    /**
     * 释放
     */
    fun release() {
        // Only the offline engine is released here.
        mOfflineTTSManager?.release()
    }
}
