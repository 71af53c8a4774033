/*
 * Retrofit endpoints for synthesis. getStreamVoiceData posts form fields with a Request-Time
 * header and returns the raw body, so the caller checks its content type. getFullVoiceData posts
 * form fields and expects a BaseResult wrapping bytes.
 */
package com.meituan.ai.speech.tts.net

import androidx.annotation.Keep

import com.meituan.ai.speech.base.net.data.BaseResult
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.ResponseBody
import com.sankuai.meituan.retrofit2.http.FieldMap
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded
import com.sankuai.meituan.retrofit2.http.Header
import com.sankuai.meituan.retrofit2.http.POST
import com.sankuai.meituan.retrofit2.http.Streaming

@Keep
interface TTSService {

    @Keep
    @Streaming
    @FormUrlEncoded
    @POST("/api/v1/ttss")
    fun getStreamVoiceData(@FieldMap params: MutableMap<String, String>,
                           @Header("Request-Time") requestTime: Long): Call<ResponseBody>

    @Keep
    @Streaming
    @FormUrlEncoded
    @POST("/api/v1/tts")
    fun getFullVoiceData(@FieldMap params: MutableMap<String, String>): Call<BaseResult<ByteArray>>

}
