/*
 * Lazily builds one TTSApi against the base TTS URL and caches it. Later calls get the same
 * instance.
 */
package com.meituan.ai.speech.tts.online.net

import com.sankuai.meituan.retrofit2.Retrofit
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory

class NetService() {

    private val ttsApiMap = HashMap<String, TTSApi>()

    private val baseUrl = NetConstants.baseTTSUrl

    @Synchronized
    fun getTTSApi(timeout: Int): TTSApi {
        val api = ttsApiMap[baseUrl + "@@submit"]
        if (api != null) {
            return api
        } else {
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callFactoryWithInjector(FuseTTSNetInjector(timeout))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            val newApi = retrofit.create(TTSApi::class.java)
            ttsApiMap[baseUrl + "@@submit"] = newApi
            return newApi
        }
    }
}
