/*
 * Sends a TTS request through TtsClient with the given parameters and routes the asynchronous
 * result. An audio response body goes to the StreamCallback. Transport failures, non-200 statuses,
 * JSON bodies and other content types go to the task's cacheCallback.onError. Both callback paths
 * first gather the same request facts: body size, the Request-Time header (also appended to
 * task.requests as a RequestData) and all request headers. They then report these with a result
 * code to CatMonitor through uploadIndicator. For JSON error bodies with certain codes, an entry
 * of the app key's auth params held by TTSManager is removed before the error is passed on.
 */
package com.meituan.ai.speech.tts.net

import com.google.gson.Gson
import com.meituan.ai.speech.base.log.CatMonitor
import com.meituan.ai.speech.base.net.data.BaseResult
import com.meituan.ai.speech.tts.TTSManager
import com.meituan.ai.speech.tts.data.RequestData
import com.meituan.ai.speech.tts.data.StreamCallback
import com.meituan.ai.speech.tts.data.SynthesisTask
import com.meituan.ai.speech.tts.log.SPLog
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Response
import com.sankuai.meituan.retrofit2.ResponseBody
import com.sankuai.meituan.retrofit2.Callback

class TtsRequestSender {
    private val tag = "tts-request"

    /**
     * The call returns at once, and the outcome arrives later in one of the two callbacks below.
     */
    fun send(params: HashMap<String, String>, task: SynthesisTask, performer: StreamCallback) {
        val stringBuffer = StringBuffer()
        // Builds one key=value line per parameter, used only for the debug log.
        for (key in params.keys) {
            stringBuffer.append(key + "=" + params[key] + "\n")
        }
        SPLog.d(tag, "请求参数\n${stringBuffer}")


        TtsClient.getInstance(CallFactoryHolder.getInstance().getCallFactory())
            .requestStream(params, object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    SPLog.e(tag, "请求失败${t?.message}")
                    // The error callback runs before the metrics are gathered, and the same code
                    // 100300 is sent to uploadIndicator below.
                    task.cacheCallback.onError(task, 100300, t?.message)
                    val currentTimeMillis = System.currentTimeMillis()
                    // -1 marks values that could not be read; requestSize stays -1 when the
                    // request has no body.
                    var requestSize = -1
                    var requestTs = -1L
                    val requestHeader = hashMapOf<String, String>()
                    val request = call?.request()
                    if (call != null && request != null) {
                        val asRequestBody = request.body()
                        asRequestBody?.let {
                            requestSize = it.contentLength().toInt()
                        }
                        val requestTimeStr = request.header("Request-Time")
                        if (requestTimeStr != null) {
                            // toLong throws NumberFormatException on a non-numeric header value.
                            requestTs = requestTimeStr.toLong()
                            val requestData = RequestData()
                            requestData.requestTime = requestTs
                            task.requests.add(requestData)
                        }

                        for (item in request.headers()) {
                            val key = item.name()
                            val value = item.value()
                            requestHeader[key] = value
                        }
                    }
                    // The header is compared with System.currentTimeMillis, so it is read as epoch
                    // milliseconds; e.g. Request-Time 1000 and now 1250 give cost 250, and a
                    // missing header gives 0.
                    val cost: Int = if (requestTs == -1L) {
                        0
                    } else {
                        (currentTimeMillis - requestTs).toInt()
                    }
                    // Failure reports carry an empty response header map because there is no
                    // response.
                    uploadIndicator(100300, requestSize, cost, call?.request()?.url(), requestHeader, hashMapOf())
                }

                override fun onResponse(
                    call: Call<ResponseBody>?,
                    response: Response<ResponseBody>?
                ) {
                    // Time is sampled on entry, so cost measures up to the callback and not the
                    // header copying below.
                    val currentTimeMillis = System.currentTimeMillis()
                    val requestHeader = hashMapOf<String, String>()
                    var requestSize = -1
                    var requestTs = -1L
                    val request = call?.request()
                    if (call != null && request != null) {
                        val asRequestBody = request.body()
                        asRequestBody?.let {
                            requestSize = it.contentLength().toInt()
                        }
                        val requestTimeStr = request.header("Request-Time")
                        if (requestTimeStr != null) {
                            requestTs = requestTimeStr.toLong()
                            val requestData = RequestData()
                            requestData.requestTime = requestTs
                            task.requests.add(requestData)
                        }
                        for (item in request.headers()) {
                            val key = item.name()
                            val value = item.value()
                            requestHeader[key] = value
                        }
                    }
                    val cost: Int
                    if (requestTs == -1L) {
                        cost = 0
                    } else {
                        cost = (currentTimeMillis - requestTs).toInt()
                    }
                    // Response headers are copied once here for every outcome, non-200 ones
                    // included.
                    val responseHeader = hashMapOf<String, String>()
                    val responseheader = response?.headers()
                    response?.let {
                        for (item in responseheader!!) {
                            val key = item.name()
                            val value = item.value()
                            responseHeader[key] = value
                        }
                    }
                    // Only status 200 with a non-null body reaches content-type handling.
                    if (response != null && response.code() == 200) {
                        val body = response.body()
                        if (body != null) {
                            // handled becomes true only when a JSON body was parsed; an audio
                            // match returns directly, so reaching the check below means no
                            // Content-Type header matched either prefix.
                            var handled = false
                            val headers = response.headers()
                            if (headers != null) {
                                for (item in headers!!) {
                                    // The first Content-Type header decides the outcome. The name
                                    // is matched ignoring case.
                                    if (item.name().equals("Content-Type", ignoreCase = true)) {
                                        if (item.value().startsWith("audio/")) {
                                            // 返回的是音频流
                                            SPLog.d(tag, "请求成功")
                                            val url = call?.request()?.url()
                                            uploadIndicator(1000, requestSize, cost, url, requestHeader, responseHeader)
                                            // This path does not read or close body; that is left
                                            // to performer.
                                            performer.onStream(task, body)
                                            return
                                        } else if (item.value().startsWith("application/json")) {
                                            // 可能是出错了
                                            val res = body.string()
                                            handled = true
                                            SPLog.e(tag, "请求失败body=$res")
                                            val bean = Gson().fromJson(res, BaseResult::class.java)
                                            // For codes 400006 to 400008, the element at index 2
                                            // of the auth param list for task.appKey is removed,
                                            // but only when the list has more than two entries.
                                            if (bean.code == 400008 || bean.code == 400007 || bean.code == 400006) {
                                                // 删除manager中缓存的token
                                                val tokens = TTSManager.getInstance().getAuthParams(task.appKey)
                                                if (tokens.size > 2) {
                                                    tokens.removeAt(2)
                                                }
                                            }
                                            task.cacheCallback.onError(task, bean.code, bean.msg)
                                            val url = call?.request()?.url()
                                            uploadIndicator(bean.code, requestSize, cost, url, requestHeader, responseHeader)
                                        }
                                    }
                                }
                            }
                            if (!handled) {
                                // Any other content type closes the body unread and reports 100300
                                // with the HTTP status message.
                                body.close()
                                SPLog.e(tag, "请求失败code=${response.code()}  message=${response.message()}")
                                task.cacheCallback.onError(task, 100300, response.message())
                                uploadIndicator(100300, requestSize, cost, call?.request()?.url(), requestHeader, responseHeader)
                            }
                        }
                    } else {
                        // Non-200 statuses pass the HTTP status code as the error code to both the
                        // callback and the indicator; if response is null, only the log line runs.
                        SPLog.e(tag, "请求失败code=${response?.code()}  message=${response?.message()}")
                        response?.let {
                            task.cacheCallback.onError(task, it.code(), it.message())
                            val url = call?.request()?.url()
                            uploadIndicator(it.code(), requestSize, cost, url, requestHeader, responseHeader)
                        }
                    }
                }
            })
    }

    private fun uploadIndicator(
        code: Int,
        requestSize: Int,
        cost: Int,
        url: String?,
        requestHeader: HashMap<String, String>?,
        responseHeader: HashMap<String, String>?
    ) {
        // Exceptions from the monitor are swallowed, so a reporting failure does not propagate
        // into the request callbacks.
        try {
            CatMonitor.uploadNetIndicator(code, tag, requestSize, 0, cost,
                url, requestHeader, responseHeader, 100, null)
        } catch (e: Exception) {
        }
    }
}
