package com.meituan.ai.speech.base.sdk

import androidx.annotation.Keep

/**
 * 识别配置
 */
@Keep
class AsrConfig {
    /** 已废弃参数-场景；百万位及以上为文本正则化设置 */
    var scene: Int = 0
    var asrModel: Int = 0
    var asrSubModelId: Int = 0
    /** 临时结果是否返回；1：不需要临时结果返回；0：需要 */
    var isIgnoreTempResult: Int = 0
    /** 结果中标点符号识别使能 */
    var isNeedPunctuation: Boolean = false
    /** 文本正则化位 */
    var isNormalizeText: Int = 0
    /** 识别时长上限，单位 ms */
    var recordSoundMaxTime: Int = 60000
    /** 识别附加自定义字段参数 */
    var bizData: String? = null
    /** 识别返回多候选结果个数 */
    var resultCount: Int = 1
    var supportVad16: Boolean = false
    var supportCodec: Boolean = false
    /** 识别场景，-1 未设置 */
    var recognitionScene: Int = -1
    /** 文本正则化，-1 未设置 */
    var textNormalization: Int = -1

    /**
     * MSI passes the punctuation switch as 0/1.
     */
    fun setNeedPunctuation(needPunctuation: Int) {
        isNeedPunctuation = needPunctuation != 0
    }
}
