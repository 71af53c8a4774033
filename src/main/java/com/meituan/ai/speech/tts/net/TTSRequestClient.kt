/*
 * Sends one streaming synthesis request and turns the server's reply into a task outcome. The
 * request goes through TTSRetrofit using the shared call factory from HttpCallFactoryManager, and
 * the answer comes back on a Callback. A 200 reply whose Content-Type starts with audio/ is handed
 * to the TaskPerformer. JSON replies, other replies and transport failures go to the task's
 * callback as failures. Every outcome that reaches the callback, and the audio success, is also
 * reported to CatMonitor with the elapsed time, request size and both header sets.
 */
package com.meituan.ai.speech.tts.net

import com.google.gson.Gson
import com.meituan.ai.speech.base.log.CatMonitor
import com.meituan.ai.speech.base.net.data.BaseResult
import com.meituan.ai.speech.tts.TTSManager
import com.meituan.ai.speech.tts.data.RequestData
import com.meituan.ai.speech.tts.data.TTSTask
import com.meituan.ai.speech.tts.data.TaskPerformer
import com.meituan.ai.speech.tts.log.SPLog
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Response
import com.sankuai.meituan.retrofit2.ResponseBody
import com.sankuai.meituan.retrofit2.Callback

class TTSRequestClient() {

    private val requestTag = "tts-request"

    /**
     * params must already hold every form field, because they are passed to getStreamVoiceData
     * unchanged; the loop below only builds a log of key=value lines.
     */
    fun sendRequest(params: HashMap<String, String>, task: TTSTask, performer: TaskPerformer) {
        val buffer = StringBuffer()
        for (key in params.keys) {
            buffer.append("$key=${params[key]}\n")
        }
        SPLog.d(requestTag, "请求参数\n$buffer")

        val callFactory = HttpCallFactoryManager.getInstance().callFactory

        TTSRetrofit.getInstance(callFactory).getStreamVoiceData(params, object : Callback<ResponseBody> {
            // A transport failure is reported to the task as code 100300 first. The rest of the
            // method only gathers metrics from the request that was sent.
            override fun onFailure(call: Call<ResponseBody>?, e: Throwable?) {
                SPLog.e(requestTag, "请求失败${e?.message}")
                task.callback.onFailed(task, 100300, e?.message)
                val end = System.currentTimeMillis()
                // The -1 values mean "not read". A missing Request-Time header leaves startTime at
                // -1, and the elapsed time then becomes 0.
                var startTime = -1L
                var size = -1
                val headers = HashMap<String, String>()
                call?.request()?.let {
                    it.body()?.let { body -> size = body.contentLength().toInt() }
                    // The Request-Time header carries the send time in milliseconds. Each time it
                    // is present, a RequestData holding that time is appended to the task's
                    // requestDataList.
                    it.header("Request-Time")?.let {
                        startTime = it.toLong()
                        task.requestDataList.add(RequestData().apply { requestTime = startTime })
                    }

                    it.headers().forEach {
                        headers[it.a()] = it.b()
                    }
                }
                // Elapsed milliseconds from the header's send time to this callback. For example,
                // a header of 1000 and end of 1250 give 250; no header gives 0.
                val startTime1 = if (startTime == -1L) 0 else (end - startTime).toInt()
                uploadNetIndicator(100300, size, startTime1,
                        call?.request()?.url(), headers, HashMap())
            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                val end = System.currentTimeMillis()
                val headers = HashMap<String, String>()
                var startTime = -1L
                var size = -1
                // This does the same request-side metric gathering as onFailure, including the
                // RequestData append.
                call?.request()?.let {
                    it.body()?.let { body -> size = body.contentLength().toInt() }
                    it.header("Request-Time")?.let {
                        startTime = it.toLong()
                        task.requestDataList.add(RequestData().apply { requestTime = startTime })
                    }

                    it.headers().forEach {
                        headers[it.a()] = it.b()
                    }
                }

                val startTime1 = if (startTime == -1L) 0 else (end - startTime).toInt()
                // Response headers are copied only to pass them to the monitor upload.
                val responseHeaders = HashMap<String, String>()
                response?.headers()?.forEach {
                    responseHeaders[it.a()] = it.b()
                }
                // A body is inspected only for HTTP 200. The first Content-Type header that
                // matches audio/ or application/json decides the outcome and returns early.
                if (response != null && response.code() == 200) {
                    val body = response.body()
                    if (body != null) {
                        response.headers()?.forEach {
                            // Header names are compared case-insensitively, so any spelling of
                            // Content-Type is checked.
                            if ("Content-Type".equals(it.a(), ignoreCase = true)) {
                                if (it.b().startsWith("audio/")) {
                                    SPLog.d(requestTag, "请求成功")
                                    uploadNetIndicator(1000, size, startTime1,
                                            call?.request()?.url(), headers, responseHeaders)
                                    // Success is reported to the monitor as code 1000 before the
                                    // body is passed to the performer. This branch does not close
                                    // the body.
                                    performer.perform(task, body)
                                    return
                                } else if (it.b().startsWith("application/json")) {
                                    // string() reads the whole body, so the body is consumed here
                                    // and is parsed as a BaseResult error.
                                    val bodyStr = body.string()
                                    SPLog.e(requestTag, "请求失败body=$bodyStr")
                                    val baseResult = Gson()
                                            .fromJson(bodyStr,
                                                    BaseResult::class.java)
                                    // For server codes 400006, 400007 and 400008, the third entry
                                    // of the app key's auth params is removed, but only when the
                                    // list has more than two entries.
                                    if (baseResult.code == 400008
                                            || baseResult.code == 400007
                                            || baseResult.code == 400006) {
                                        val authParams = TTSManager.getInstance().getAuthParams(task
                                                .appKey)
                                        if (authParams.size > 2) {
                                            authParams.removeAt(2)
                                        }
                                    }
                                    // The server's own code and msg reach the callback and the
                                    // monitor in place of 100300.
                                    task.callback.onFailed(task, baseResult.code, baseResult.msg)
                                    uploadNetIndicator(baseResult.code, size, startTime1,
                                            call?.request()?.url(), headers, responseHeaders)
                                    return
                                }
                            }
                        }
                    }
                    // This is reached for a 200 reply whose body is null or whose Content-Type
                    // matched neither prefix. The body is closed and the failure is reported as
                    // 100300 with the HTTP message.
                    response.body()?.close()
                    SPLog.e(requestTag, "请求失败code=${response.code()}  message=${response.message()}")
                    task.callback.onFailed(task, 100300, response.message())
                    uploadNetIndicator(100300, size, startTime1, call?.request()?.url(),
                            headers, responseHeaders)
                } else {
                    // For a non-200 reply, the HTTP status code is passed on as the failure code.
                    // A null response is only logged, so no callback or monitor upload happens.
                    SPLog.e(requestTag, "请求失败code=${response?.code()}  message=${response?.message()}")
                    response?.let {
                        task.callback.onFailed(task, it.code(), it.message())
                        uploadNetIndicator(it.code(), size, startTime1, call?.request()?.url(),
                                headers, responseHeaders)
                    }
                }
            }
        })
    }

    /**
     * Every outcome is funnelled through this method into CatMonitor with the tag tts-request. The
     * 0, 100 and null arguments are the same for every call, and a throwing monitor cannot disturb
     * the callback flow.
     */
    private fun uploadNetIndicator(code: Int, size: Int, costTime: Int, url: String?,
                                   headers: HashMap<String, String>,
                                   responseHeaders: HashMap<String, String>) {
        try {
            CatMonitor.uploadNetIndicator(code, requestTag, size, 0, costTime, url, headers,
                    responseHeaders, 100, null)
        } catch (e: Exception) {
            //吞掉所有异常
        }
    }

}
