package com.meituan.ai.speech.tts.data

import androidx.annotation.Keep

/**
 * Timing of one part of a synthesis request: when it was sent, how long the answer took and how
 * many bytes it brought.
 */
@Keep
class RequestData {
    /** 请求时间，ms */
    var requestTime: Long = 0

    /** 响应耗时，ms */
    var responseTime: Long = 0

    /** 数据长度，字节 */
    var dataLength: Int = 0
}
