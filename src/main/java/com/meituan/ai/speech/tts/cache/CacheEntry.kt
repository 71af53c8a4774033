/*
 * Tracks one text segment's synthesis progress within a task: its position, its text, a
 * synchronized list of audio bytes not yet moved to output, and a numeric status.
 */
package com.meituan.ai.speech.tts.cache

import com.meituan.ai.speech.tts.text.TextSegment
import java.util.Collections

class CacheEntry {
    /**
     * dot的所属任务id
     */
    lateinit var segmentId: String

    lateinit var textId: String
    /**
     * dot的索引
     */
    var index: Int = -1
        get() = field
    /**
     * 合成文本
     */
    lateinit var text: TextSegment

    /**
     * dot的数据
     */
    val audioData: MutableList<Byte> = Collections.synchronizedList(mutableListOf<Byte>())
    /**
     * dot的状态：10 创建，11 合成进行中，12 合成完成，13 读取完成
     */
    var status: Int = 0


}
