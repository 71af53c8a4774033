/*
 * Reads a call's Request-Time header as the timestamp callers measure against
 * System.currentTimeMillis, giving 0 without a call or request, and renders maps as key=value
 * lines for logs.
 */
package com.meituan.ai.speech.tts.online.synth

import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.ResponseBody

object OnlineHelper {

    fun getRequestTime(call: Call<ResponseBody>?): Long {
        var requestTime: Long = 0
        if (call != null) {
            val request = call.request()
            if (request != null) {
                requestTime = request.header("Request-Time").toLong()
            }
        }
        return requestTime
    }

    /**
     * A null map yields an empty string.
     */
    fun map2String(map: MutableMap<String, String>?): String {
        val stringBuffer = StringBuffer()
        if (map != null) {
            for (key in map.keys) {
                stringBuffer.append("$key=${map.get(key)}\n")
            }
        }
        return stringBuffer.toString()
    }
}
