/*
 * Describes one synthesis job keyed by segmentId. requestDatas lazily gets one slot per text
 * segment, so texts must be assigned before it is first read.
 */
package com.meituan.ai.speech.tts

import com.meituan.ai.speech.tts.data.RequestData
import com.meituan.ai.speech.tts.text.TextSegment

class SpeechTask {
    //任务id/缓存key

    var segmentId:String =""
    //待合成的文本
    lateinit var texts : List<TextSegment>
    //合成配置
    lateinit var config: TTSConfig
    //最小缓存大小
    var minBufferSize:Int =-1

    var autoStart :Boolean =true

    var secretKey :String =""

    val requestDatas :Array<List<RequestData>?> by lazy { arrayOfNulls<List<RequestData>>(texts.size)  }

}
