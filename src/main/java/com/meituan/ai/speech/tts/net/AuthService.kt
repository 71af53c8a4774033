/*
 * Retrofit interface for fetching an auth token: a form-encoded POST to the token path with a
 * Request-Time header, whose JSON reply is read as a BaseResult wrapping an AuthResult.
 */
package com.meituan.ai.speech.tts.net

import androidx.annotation.Keep

import com.meituan.ai.speech.base.net.data.BaseResult
import com.meituan.ai.speech.tts.net.data.AuthResult
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.http.FieldMap
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded
import com.sankuai.meituan.retrofit2.http.Header
import com.sankuai.meituan.retrofit2.http.POST

@Keep
interface AuthService {

    @Keep
    @FormUrlEncoded
    @POST("/oauth/v2/token")
    fun getToken(@FieldMap params: MutableMap<String, String>,
                 @Header("Request-Time") requestTime: Long): Call<BaseResult<AuthResult>>

}
