package com.meituan.ai.speech.tts.online.net

import androidx.annotation.Keep
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.ResponseBody
import com.sankuai.meituan.retrofit2.http.FieldMap
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded
import com.sankuai.meituan.retrofit2.http.HeaderMap
import com.sankuai.meituan.retrofit2.http.POST
import com.sankuai.meituan.retrofit2.http.Streaming
import com.sankuai.meituan.retrofit2.http.Url

@Keep
interface TTSApi {

    /**
     * Streaming synthesis: the body is read while the server is still sending audio.
     *
     * @param path path relative to the base URL, e.g. "tts/v1/stream"
     */
    @Keep
    @Streaming
    @FormUrlEncoded
    @POST
    fun getStreamVoiceData(@Url path: String,
                           @FieldMap params: MutableMap<String, String>,
                           @HeaderMap headers: MutableMap<String, String>): Call<ResponseBody>
}
