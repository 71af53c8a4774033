/*
 * Splits input text into ordered TextSegment objects for synthesis. A <speak>…</speak> region is
 * kept whole as one segment. Plain text around it is filtered to Chinese ideographs, CJK and
 * fullwidth punctuation and printable ASCII. That text is then cut at fullwidth sentence-ending
 * marks, and long sentences are cut into 200-character pieces. The segmentCounter field gives each
 * segment its index; split resets it, so indices restart at 0 for each call on the same instance.
 */
package com.meituan.ai.speech.tts.text

import android.text.TextUtils

/**
 * 文字分割  先根据句号分割句子，得到的句子在分割，按照标点符号
 */
class TextSplitter {
    private var segmentCounter = 0

    private fun addSegment(
        sentence: String,
        segmentId: String?,
        segments: MutableList<TextSegment>
    ) {
        // A sentence is kept only if it contains a Chinese ideograph or any printable ASCII
        // character, space included; e.g. "。！" is dropped and the counter is not advanced.
        var hasEffectiveWord = false
        for (word in sentence.toCharArray()) {
            if (isChineseWord(word) || isEnglishWord(word)) {
                hasEffectiveWord = true
            }
        }
        if (!hasEffectiveWord) {
            // 没有汉字和英语，不用添加
            return
        }
        val segment = TextSegment()
        segment.index = segmentCounter
        segmentCounter++
        segment.text = sentence
        segment.textId = segmentId + "_" + System.currentTimeMillis()
        // segmentId must be non-null here, or the !! throws.
        segment.segmentId = segmentId!!
        segments.add(segment)
    }

    /**
     * 将xml格式之外的句子分割
     * @param segmentId
     * @param text  待分割的文本
     * @param res   分割好的结果
     */
    private fun splitSentences(
        segmentId: String?,
        text: String,
        res: MutableList<TextSegment>
    ) {
        // The appended 。 flushes a last sentence that lacks an end mark: "你好" becomes "你好。" and
        // yields one segment. For "你好。", the extra mark forms a one-char buffer that the length
        // check drops.
        val content = "${text.trim()}。"

        // 根据标点符号分割
        val chars = content.toCharArray()
        var sb = StringBuffer(0)
        for (i in chars.indices) {
            val word = chars[i]
            // Characters in none of the three groups, such as newlines, tabs or accented Latin
            // letters, are dropped. The end marks themselves are kept, since they fall in CJK or
            // fullwidth punctuation blocks.
            if (isChineseWord(word) || isCjkPunctuation(word) || isEnglishWord(word)) {
                sb.append(word)
            }
            if (isSentenceEnd(chars[i])) {
                if (sb.length > 1) {
                    //排除空字符串的情况
                    if (sb.length > 300) {
                        // A 650-char buffer yields pieces of 200 and 200, then the remaining 250;
                        // the remainder is added inside the loop once it fits in 300, which also
                        // ends the loop.
                        while (sb.length > 300) {
                            val subSentence = sb.substring(0, 200)
                            addSegment(subSentence, segmentId, res)
                            sb = StringBuffer(sb.removeRange(0, 200))
                            if (sb.length <= 300) {
                                val lastContent = sb.toString()
                                addSegment(lastContent, segmentId, res)
                            }
                        }
                    } else {
                        val content = sb.toString()
                        addSegment(content, segmentId, res)
                    }

                }
                // The buffer resets after every end mark, even when its content was too short to
                // keep.
                sb = StringBuffer()
            }
        }
    }


    /**
     * 按照标点符号以及xml格式分割文本
     * @param segmentId
     * @param text 待分割的文本
     */
    fun split(segmentId: String, text: String): List<TextSegment> {
        // Empty text returns a new empty list and leaves segmentCounter unchanged.
        if (TextUtils.isEmpty(text)) {
            return ArrayList()
        }
        segmentCounter = 0
        val res = mutableListOf<TextSegment>()
        // Only the first <speak> and the last </speak> are located, so any text between several
        // speak blocks stays inside one xml part.
        val xmlIndex = text.indexOf("<speak>")
        if (xmlIndex > -1) {
            // 有多个xml格式，先分别截开
            val parts = mutableListOf<String>()
            val endXmlIndex = text.lastIndexOf("</speak>")
            // Without a closing tag, or with one placed before the opening tag, everything from
            // the first <speak> to the end is one xml part.
            if (endXmlIndex == -1) {
                // 说明没有结束
                if (xmlIndex == 0) {
                    // 没有普通字
                    parts.add(text)
                } else {
                    val ordinaryText = text.substring(0, xmlIndex)
                    parts.add(ordinaryText)
                    val xml = text.substring(xmlIndex, text.length)
                    parts.add(xml)
                }
            } else if (endXmlIndex < xmlIndex) {
                val ordinaryText = text.substring(0, xmlIndex)
                parts.add(ordinaryText)
                val xml = text.substring(xmlIndex, text.length)
                parts.add(xml)
            } else if (endXmlIndex > xmlIndex) {
                if (xmlIndex == 0) {
                    // 8 is the length of "</speak>", so endXmlIndex + 8 is the index just past the
                    // closing tag.
                    if (endXmlIndex + 8 == text.length) {
                        // 整段不含普通字
                        parts.add(text)
                    } else {
                        val xml = text.substring(0, endXmlIndex + 8)
                        parts.add(xml)
                        val ordinaryText = text.substring(endXmlIndex + 8, text.length)
                        parts.add(ordinaryText)
                    }
                } else {
                    // With text on both sides, three parts result; an empty trailing part yields
                    // no segment, because its only buffer is the appended 。.
                    val ordinaryText1 = text.substring(0, xmlIndex)
                    parts.add(ordinaryText1)
                    val xml = text.substring(xmlIndex, endXmlIndex + 8)
                    parts.add(xml)
                    val ordinaryText2 = text.substring(endXmlIndex + 8, text.length)
                    parts.add(ordinaryText2)
                }
            }
            for (part in parts) {
                // An xml part becomes one segment verbatim, with no character filtering or length
                // limit; text before the tag does not start with <speak>, so it is sentence-split
                // instead.
                if (part.startsWith("<speak>")) {
                    // xml
                    val segment = TextSegment()
                    segment.index = segmentCounter
                    segmentCounter++
                    segment.text = part
                    segment.textId = segmentId + "_" + System.currentTimeMillis()
                    segment.segmentId = segmentId
                    res.add(segment)
                } else {
                    // 不含xml
                    splitSentences(segmentId, part, res)
                }
            }
        } else {
            // 没有xml，直接分
            splitSentences(segmentId, text, res)
        }
        return res
    }


    private fun isChineseWord(word: Char): Boolean {
        // 19968..40959 is U+4E00..U+9FFF, the CJK Unified Ideographs block; ideographs outside it
        // are not counted as Chinese.
        return (word >= 19968.toChar() && word <= 40959.toChar())
    }

    private fun isCjkPunctuation(word: Char): Boolean {
        val block: Character.UnicodeBlock? = Character.UnicodeBlock.of(word)
        return block == Character.UnicodeBlock.GENERAL_PUNCTUATION         //通用标点
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION     //CJK标点
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS   //全角形式
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS         //中日韩兼容形式
                || block == Character.UnicodeBlock.VERTICAL_FORMS;
    }

    private fun isSentenceEnd(word: Char): Boolean {
        // Only fullwidth marks end a sentence; ASCII . ! ? do not, so purely English text is cut
        // only by the 300-character length rule.
        return (word == '。' || word == '！' || word == '？' || word == '；')
    }

    // 是不是英文
    fun isEnglishWord(word: Char): Boolean {
        // The range runs from space to tilde, so digits, spaces and ASCII punctuation also count
        // as English here.
        return (word >= ' ' && word <= '~') //32-126为ascii可打印字符
    }

    companion object
}
