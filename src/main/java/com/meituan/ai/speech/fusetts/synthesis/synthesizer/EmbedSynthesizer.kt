/*
 * Runs synthesis on the embedded engine and relays engine callbacks to the session's
 * synthesisListener. startSynthesis first checks the engine; if it cannot synthesise, it starts
 * reinitialising it and fails at once. Otherwise it loads the requested voice and language when
 * they differ from the loaded ones, and doStartSynthesis hands the config to the engine.
 * currentConfig holds the running session: it is set just before the engine starts and cleared by
 * every failure reported through notifyFailure. The engine then calls engineSynthesisStart,
 * engineSynthesisReceiveData per chunk, and engineSynthesisComplete or engineSynthesisFailed,
 * while timing fields record first-chunk latency and the final real-time factor.
 */
package com.meituan.ai.speech.fusetts.synthesis.synthesizer

import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.constant.SdkConstants
import com.meituan.ai.speech.fusetts.data.DataManagerListener
import com.meituan.ai.speech.fusetts.embed.EmbedTtsManager
import com.meituan.ai.speech.fusetts.embed.dddresource.LoadDDDResourceCallback
import com.meituan.ai.speech.fusetts.embed.engine.IEmbedEngineListener
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.met.mercury.load.core.DDResource
import java.io.IOException

class EmbedSynthesizer (private val embedTtsManager: EmbedTtsManager) : IEmbedEngineListener,
    Synthesizer {

    private val TAG = "EmbedSynthesizer"

    // 当前合成配置
    private var currentConfig: ActualSynthesisConfig? = null

    // 合成起始时间
    private var synStartTime: Long = 0

    // 实时率
    private var synRtf = 0.0

    // 首包耗时
    private var synHeadTime = 0

    // chunk下标
    private var chunkIndex = -1

    override fun startSynthesis(config: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(
            TAG,
            "startEmbedSynthesis ${config.voiceName}, currentVoiceName=${embedTtsManager.currentVoiceName} currentLanguageName=${embedTtsManager.currentLanguage}",
            config
        )

        if (!embedTtsManager.isEngineCanSynthesis) {
            // Reinitialisation is only started here. The failure below is reported right away
            // without waiting for it, and an error from reinitialisation clears currentConfig.
            embedTtsManager.reinitEmbed(object : DataManagerListener {
                override fun onStateChanged(newStatus: Boolean) {}
                override fun onError(code: Int, message: String) {
                    currentConfig = null
                }

                override fun onFinished() {}
            })
            // Reports 605353 when resources are not loaded, otherwise 605351 for an engine that is
            // not ready.
            if (!embedTtsManager.isResourceLoaded) {
                notifyFailure(config, 605353, "离线资源下载失败")
            } else {
                notifyFailure(config, 605351, "离线 engine 还未初始化成功")
            }
        } else {
            if (config.voiceName == embedTtsManager.currentVoiceName && config.language == embedTtsManager.currentLanguage) {
                doStartSynthesis(config)
            } else {
                embedTtsManager.loadEmbedResource(config.voiceName, config.language, object :
                    LoadDDDResourceCallback {
                    override fun onLoadSuccess(resource: DDResource?) {}
                    // Only the all-loaded callback starts synthesis, and it is skipped if the
                    // session was terminated while loading.
                    override fun onAllLoadSuccess(resources: MutableList<DDResource>) {
                        if (!config.isTerminated) {
                            doStartSynthesis(config)
                        }
                    }

                    override fun onLoadFail(code: Int, errorMsg: String) {
                        notifyFailure(config, code, errorMsg)
                    }
                })
            }
        }
    }

    override fun stopSynthesis(config: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(TAG, "stopEmbedSynthesis", config)
        // Stops the engine only for the session it is running; a stop for another session is
        // ignored. If both configs are null, the comparison holds and the engine stop is called
        // with null.
        if (currentConfig?.sessionId == config?.sessionId) {
            embedTtsManager.stopEngineSynthesis(config)
        }
    }

    /**
     * 离线合成完成
     */
    @Throws(IOException::class)
    override fun engineSynthesisComplete(ttsActualSynConfig: ActualSynthesisConfig, success: Boolean) {
        // Wall-clock duration since engineSynthesisStart; synRtf and synHeadTime are only logged
        // here.
        val synDuration = (System.currentTimeMillis() - synStartTime).toInt()
        TtsFuseLogger.debugWithSession(
            TAG,
            "离线合成完成--engineSynthesisComplete success=$success--synDuration=$synDuration, synRtf=$synRtf, synHeadTime=$synHeadTime",
            ttsActualSynConfig
        )
        val synthesisTaskListener =
            ttsActualSynConfig.synthesisListener
        // Completion goes to the listener of the config passed in, and currentConfig is not
        // cleared here.
        synthesisTaskListener?.run {
            this@run.dataSynthesisComplete(ttsActualSynConfig, success)
        }
    }

    override fun engineSynthesisFailed(config: ActualSynthesisConfig?, code: Int, message: String) {
        TtsFuseLogger.debugWithSession(
            TAG,
            "engineSynthesisFailed code=$code, message=$message",
            config
        )
        currentConfig?.run {
            // Code 100503 reports nothing and leaves currentConfig set. When there is no current
            // session, every failure is dropped.
            if (code != 100503) {
                notifyFailure(this, code, message)
            }
        }
    }

    override fun engineSynthesisReceiveData(status: Int, bytes: ByteArray?, rtf: Double, finish: Boolean) {
        // The final chunk negates the index. After chunks 0, 1 and 2 it carries -2, and a final
        // chunk with no data chunk before it carries 1.
        if (finish) {
            synRtf = rtf
            chunkIndex *= -1
        } else {
            chunkIndex++
        }

        // This is a debug test path. With the stored flag set, chunks from index 2 on and the
        // final chunk are dropped, and reaching index 2 raises a -10000 failure.
        if (TTSSdkState.isDebugEnabled && CIPStorageCenter.instance(
                TTSManager.getInstance().context,
                SdkConstants.getSdkName()
            ).getBoolean("test_offline_synthesis_error", false)
            && (chunkIndex >= 2 || finish)) {
            if (chunkIndex == 2) {
                currentConfig?.let {
                    engineSynthesisFailed(it, -10000, "手动测试异常")
                }
            }
            return
        }

        currentConfig?.run {
            // Head time is taken once, at the first chunk, relative to synStartTime.
            if (chunkIndex == 0) {
                synHeadTime = (System.currentTimeMillis() - synStartTime).toInt()
            }
            val synthesisTaskListener =
                synthesisListener
            synthesisTaskListener?.dataSynthesisReceiveData(this, bytes, chunkIndex)
        }
    }

    override fun engineSynthesisStart(ttsActualSynConfig: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(TAG, "engineSynthesisStart", ttsActualSynConfig)
        // Resets the per-run counters so indexes and timings start fresh for each engine run.
        chunkIndex = -1
        synStartTime = System.currentTimeMillis()
        val synthesisTaskListener =
            ttsActualSynConfig.synthesisListener
        synthesisTaskListener?.dataSynthesisStart(ttsActualSynConfig)
    }

    private fun notifyFailure(config: ActualSynthesisConfig?, code: Int, message: String) {
        config?.run {
            val synthesisTaskListener = synthesisListener
            synthesisTaskListener?.dataSynthesisFail(this, code, message)
        }
        // Clearing currentConfig stops later engine data and failures from reaching this session's
        // listener.
        currentConfig = null
    }

    private fun doStartSynthesis(config: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(
            TAG,
            "startSynthesis ${config.voiceName} ${config.language}",
            config
        )
        if (config.isTerminated) {
            return
        }
        // currentConfig is set before the engine starts so that engine callbacks find the session.
        // A false return reports 605352 and clears it again.
        currentConfig = config

        if (!embedTtsManager.startEngineSynthesis(config, this)) {
            notifyFailure(config, 605352, "合成出现中断")
        }
    }

}
