/*
 * Holds one piece of split text with its ids and order position.
 */
package com.meituan.ai.speech.tts.text

class TextSegment {
    // 当前segment的id
    lateinit var textId: String

    // 如果有多个segment的组合，则根据segmentId来区分
    lateinit var segmentId: String

    // index,用来当做数组顺序
    var index = -1

    // 文本
    lateinit var text: String
}
