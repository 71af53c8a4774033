/*
 * Per-segment state shared between the caller and VoiceDataFetcher: lateinit fields must be set
 * before fetch, requests collects timing records, and cancelled stops the stream reader.
 */
package com.meituan.ai.speech.tts.data

import com.meituan.ai.speech.tts.TTSConfig
import com.meituan.ai.speech.tts.text.TextSegment

/**
 * 合成任务以片段为单位（当前合成）
 */
class SynthesisTask {

    lateinit var segmentId: String // 片段的唯一标记

    lateinit var text: TextSegment // 片段内容
    lateinit var config: TTSConfig // 片段配置

    lateinit var cacheCallback: CacheCallback // 缓存回调

    var requests: MutableList<RequestData> = mutableListOf()

    var cancelled: Boolean = false // 为true时停止读取音频流
    lateinit var appKey: String
}
