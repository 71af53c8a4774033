/*
 * Decides whether fragment and short-stream recognition should degrade. enableDegrade permits
 * degradation only for a null config or when recognitionScene and textNormalization are both -1.
 * When degradation is permitted, HornMonitor gives the final answer for each mode.
 */
package com.meituan.ai.speech.sdk.helper

import com.meituan.ai.speech.base.sdk.AsrConfig
import com.meituan.ai.speech.sdk.horn.HornMonitor
import com.meituan.ai.speech.sdk.utils.ASRLog

/**
 * 判断是否降级
 */
object DegradeHelper {
    private const val TAG = "DegradeHelper"

    /**
     * 根据配置判断是否允许降级，配置为空时允许
     *
     * @return 是否启用降级
     */
    fun enableDegrade(asrConfig: AsrConfig?): Boolean {
        if (asrConfig == null) {
            ASRLog.reportLogan("DegradeHelper, asrConfig is null")
            return true
        }

        ASRLog.reportLogan("DegradeHelper,{0},{1}", asrConfig.recognitionScene, asrConfig.textNormalization)
        // Any other value on either field, e.g. scene -1 with normalization 0, disables
        // degradation.
        return if (asrConfig.recognitionScene == -1 && asrConfig.textNormalization == -1) {
            // 两者都为-1时采用降级策略
            true
        } else {
            false
        }
    }

    /**
     * 获取HORN获取值
     *
     * @return isFragmentDegrade
     */
    @Suppress("ReturnCount")
    fun isFragmentDegrade(asrConfig: AsrConfig?): Boolean {
        val enableDegrade = enableDegrade(asrConfig)
        // When the config forbids degradation, this returns before HornMonitor is queried.
        if (!enableDegrade) {
            return false
        }
        return HornMonitor.isFragmentDegrade()
    }

    /**
     * 允许降级时，由horn决定短音频流式识别是否降级
     *
     * @return true降级,false:不降级
     */
    @Suppress("ReturnCount")
    fun isShortStreamDegrade(asrConfig: AsrConfig?): Boolean {
        // This follows the same gate as the fragment check, so a config that forbids degradation
        // never reaches HornMonitor.
        val enableDegrade = enableDegrade(asrConfig)
        if (!enableDegrade) {
            return false
        }
        return HornMonitor.isShortStreamDegrade()
    }

}
