/*
 * Splits legacy AsrConfig values into the newer scene and text-normalization integers, reporting
 * each result through ASRLog.reportLogan.
 */
package com.meituan.ai.speech.sdk.helper

import com.meituan.ai.speech.base.sdk.AsrConfig
import com.meituan.ai.speech.sdk.utils.ASRLog

object ConvertParamHelper {
    private const val TAG = "ConvertParamHelper"

    /**
     * convertScene
     [oldScene] 去掉百万位及以上的部分，只保留低6位作为新的scene。

     */
    @Suppress("NestedBlockDepth")
    fun convertNewScene(oldScene: Int): Int {
        // 去掉百万位及以上的部分
        var newScene = oldScene
        // Integer division drops the low six digits and re-multiplies, e.g. 3123456 gives first
        // 3000000 and a new scene of 123456.
        val first = oldScene / 1000 / 1000 * 1000 * 1000
        newScene -= first
        ASRLog.reportLogan("ConvertParamHelper,scene: 旧{0},新{1}", oldScene, newScene)
        return newScene
    }

    /**
     * convertTextNormalization
     [textNormalization]
     0x08是否需要加标点，
     其余位取自isNormalizeText

     */
    @Suppress("NestedBlockDepth")
    fun convertTextNormalization(asrConfig: AsrConfig): Int {
        // Punctuation sets bit 0x08, which is then ORed with isNormalizeText, e.g. true and 1 give
        // 9.
        var ret = if (asrConfig.isNeedPunctuation) 8 else 0
        ret = ret or asrConfig.isNormalizeText

        // Only when both inputs contribute nothing does the scene's millions part apply, e.g.
        // scene 3123456 gives 3.
        if (ret == 0) {
            // 没有设置，取scene的百万位及以上部分
            ret = asrConfig.scene / 1000 / 1000
        }

        ASRLog.reportLogan(
            "ConvertParamHelper,textNormalization: {0}, 转换前的值：{1},{2}",
            ret,
            asrConfig.isNeedPunctuation,
            asrConfig.isNormalizeText
        )
        return ret
    }
}
