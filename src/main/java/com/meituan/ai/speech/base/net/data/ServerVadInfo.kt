package com.meituan.ai.speech.base.net.data

import androidx.annotation.Keep

/**
 * 服务端 VAD 检测到的一段语音，单位 ms
 */
@Keep
class ServerVadInfo {
    var begin: Int = 0
    var end: Int = 0
}
