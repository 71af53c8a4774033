/*
 * Builds the header and form-parameter maps for a synthesis request from a TTSActualSynConfig. The
 * auth header is signed over the method, path and a single date string. Extra proxy fields are
 * added only when synthAPIType is "2".
 */
package com.meituan.ai.speech.tts.online.net

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.environment.EnvironmentInfo
import com.meituan.ai.speech.tts.base.utils.BasicAuthUtils
import com.meituan.android.time.SntpClock

object HttpRequestUtils {

    fun getVoicesDataRequestHeaders(isGet : Boolean, urlPath: String, ttsActualSynConfig: TTSActualSynConfig):
            HashMap<String, String> {
        // The date is computed once, so the Date header and the string signed into Authorization
        // always match.
        val dataBasicAuth = BasicAuthUtils.getBasicAuthDate()
        val headers = HashMap<String, String>()
        headers["DeviceId"] = EnvironmentInfo.uuid
        headers["SessionId"] = ttsActualSynConfig.sessionId
        // Both spellings are stored, because HashMap keys are case-sensitive and each spelling
        // becomes its own entry.
        headers["SessionID"] = ttsActualSynConfig.sessionId
        headers["Date"] = dataBasicAuth
        if ("2" == ttsActualSynConfig.synthAPIType) {
            headers["Set"] = "proxy-ms"
        }
        headers["Authorization"] = BasicAuthUtils.getBasicAuthorization(ttsActualSynConfig.appKey,
                ttsActualSynConfig.secretKey, if (isGet) "GET" else "POST", urlPath,
                dataBasicAuth)
        headers["Speech_SDK_Version"] = EnvironmentInfo.sdkVersionName
        // SntpClock supplies the send time, which response handling later reads back to compute
        // elapsed time.
        headers["Request-Time"] = SntpClock.currentTimeMillis().toString()
        return headers
    }

    fun getVoicesDataRequestParams(config: TTSActualSynConfig) : HashMap<String, String> {
        val params = HashMap<String, String>()
        params["voice_name"] = config.actualVoiceName
        params["language"] = config.actualLanguage
        params["speed"] = config.speed.toString()
        params["volume"] = config.volume.toString()
        params["sample_rate"] = config.actualSampleRate.toString()
        params["text"] = config.synthesisText
        // Both stream_codec and audio_format carry the same actualAudioFormat value.
        params["stream_codec"] = config.actualAudioFormat
        params["audio_format"] = config.actualAudioFormat
        val feature = config.feature
        // feature, proxy_service and extend_params are left out entirely when they are null or
        // empty, and are not sent as blank values.
        if (!feature.isNullOrEmpty()) {
            params["feature"] = feature
        }

        if ("2" == config.synthAPIType) {
            val proxyService = config.proxyService
            if (!proxyService.isNullOrEmpty()) {
                params["proxy_service"] = proxyService
            }
            val extendParams = config.extendParams
            if (!extendParams.isNullOrEmpty()) {
                params["extend_params"] = extendParams
            }
        }
        return params
    }

}
