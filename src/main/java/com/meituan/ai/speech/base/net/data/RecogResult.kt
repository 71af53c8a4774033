/*
 * Gson fills these fields from the server's JSON; SpeechRecognizer then overwrites biz_data with
 * the session's bizData.
 */
package com.meituan.ai.speech.base.net.data

import androidx.annotation.Keep

/**
 * 识别结果，字段名与服务端返回的 JSON 一致
 */
@Keep
class RecogResult {
    var session_id: String = ""
    var text: String = ""
    /** 结果序号，从 0 开始 */
    var res_index: Int = 0
    var is_final: Boolean = false
    var biz_data: String? = null
}
