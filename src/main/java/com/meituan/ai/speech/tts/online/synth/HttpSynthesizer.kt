/*
 * Runs online text-to-speech requests over HTTP and streams the returned audio to the config's
 * listener. startSynthesis queues each session on a single-thread executor. There it picks an
 * endpoint, registers a SynHttpCall under the sessionId, optionally schedules a main-looper
 * timeout and blocks on the call. handlePerformResponse sorts the response by status and
 * Content-Type, and handlePerformResponseSuccess reads audio in chunks of up to 4096 bytes for the
 * listener before reporting completion. The sessionId map is shared by the worker thread, the
 * timeout handler and stopSynthesis, and httpFinish removes a session's entry and timeout once it
 * ends.
 */
package com.meituan.ai.speech.tts.online.synth

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.google.gson.Gson
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.event.TTSErrorCode
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.log.NetLogger
import com.meituan.ai.speech.tts.base.synth.Synthesizer
import com.meituan.ai.speech.tts.online.net.BaseResult
import com.meituan.ai.speech.tts.online.net.HttpRequestUtils
import com.meituan.ai.speech.tts.online.net.NetConstants
import com.meituan.ai.speech.tts.online.net.NetService
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Response
import com.sankuai.meituan.retrofit2.ResponseBody

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HttpSynthesizer : Synthesizer {

    /**
     * Builds the API for each request, using that request's httpTimeOut.
     */
    private var httpTtsService: NetService = NetService()
    /**
     * Keyed by sessionId, where an entry is either a live request or a destroy marker with no
     * call; it is written from the executor thread, the main-looper timeout handler and callers of
     * stopSynthesis, hence the concurrent map.
     */
    private var requestSynHttpCall = ConcurrentHashMap<String, SynHttpCall>()
    /**
     * One thread, so queued sessions run one after another and each holds the thread for its whole
     * request and read.
     */
    private var performThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                // An expired timeout stops the session through stopSynthesis, which flags and
                // cancels the call if the session is still registered.
                WHAT_TIME_OUT -> if (msg.obj is SynHttpCall) stopSynthesis((msg.obj as SynHttpCall).ttsActualSynConfig)
            }

        }
    }

    companion object {
        private const val TAG = "HttpDataFetcher"

        private const val REQUEST_NAME_TAG = "fuse-tts-request"

        private const val WHAT_TIME_OUT = 1

        /**
         * Upper bound in bytes of each chunk handed to dataSynthesisReceiveData.
         */
        private const val READ_DATA_SIZE = 4096
    }

    /**
     * Blocks the executor thread on execute(); a thrown exception is reported with the cancel code
     * when the call was cancelled (by stopSynthesis or the timeout), otherwise with the
     * request-failed code and the exception's message appended.
     */
    private fun getVoiceDataSynchronously(
        ttsActualSynConfig: TTSActualSynConfig,
        call: Call<ResponseBody>?
    ) {
        try {
            handlePerformResponse(ttsActualSynConfig, call, call?.execute(), false)
        } catch (e: Exception) {
            e.printStackTrace()
            httpFinish(ttsActualSynConfig)
            val canceled = call?.isCanceled == true
            voiceDataSynthesisFail(
                call,
                ttsActualSynConfig,
                if (canceled) TTSErrorCode.TTS_RESPONSE_FAILED_CANCEL else TTSErrorCode.TTS_REQUEST_FAILED,
                if (canceled) "TTS解析取消！" else "\u8bf7\u6c42\u5931\u8d25" + (e.message ?: ""),
                HashMap()
            )
        }
    }

    /**
     * A 200 with an audio Content-Type streams the body, and a 200 with JSON is parsed for the
     * server's code and msg and reported as a failure. A 200 with neither fails with the
     * no-content-type code, and a non-200 response fails with its HTTP status. Response headers
     * are copied first so each failure report can carry them.
     */
    private fun handlePerformResponse(
        ttsActualSynConfig: TTSActualSynConfig,
        call: Call<ResponseBody>?,
        response: Response<ResponseBody>?,
        isInThreadPool: Boolean
    ) {
        var sessionId: String = ttsActualSynConfig.sessionId
        // Any response, good or bad, drops this session's pending timeout.
        requestSynHttpCall[sessionId]?.let { mHandler.removeMessages(WHAT_TIME_OUT, it) }
        val responseHeaders = HashMap<String, String>()
        if (response != null) {
            for (header in response.headers()) {
                responseHeaders[header.name()] = header.value()
            }
        }

        if (response != null && response.code() == 200) {
            val responseBody: ResponseBody? = response.body()
            val headers = response.headers()
            // Without a body or header set the response can be neither streamed nor classified.
            if (responseBody == null || headers == null) {
                httpFinish(ttsActualSynConfig)
                voiceDataSynthesisFail(
                    call,
                    ttsActualSynConfig,
                    code = TTSErrorCode.TTS_RESPONSE_FAILED_NO_BODY,
                    msg = "响应失败！",
                    responseHeaders = responseHeaders
                )
                return
            }
            var hasContentType = false
            for (header in headers) {
                when {
                    header.name().equals("Content-Type", ignoreCase = true) -> {
                        // Only audio/ and application/json values count, and once true the flag
                        // stays true for the remaining headers.
                        hasContentType = hasContentType || header.value().startsWith("audio/") || header.value().startsWith("application/json")
                        if (header.value().startsWith("audio/")) {
                            LocalLogger.d(TAG, "$REQUEST_NAME_TAG-请求成功", ttsActualSynConfig.sessionId)
                            // 1000 is the indicator code sent for an audio response, before any
                            // audio has been read.
                            uploadCatNetIndicator(call, 1000, responseHeaders)
                            // A session stopped while the request was in flight ends here as a
                            // cancel, without reading the body.
                            if (isTaskDestroy(ttsActualSynConfig)) {
                                voiceDataSynthesisFail(
                                    call,
                                    ttsActualSynConfig,
                                    code = TTSErrorCode.TTS_RESPONSE_FAILED_CANCEL,
                                    msg = "TTS解析取消！",
                                    responseHeaders = responseHeaders
                                )
                            } else {

                                // The flag chooses between queueing the read on the executor and
                                // reading inline on the current thread; a shut-down pool also
                                // leads to the inline read.
                                if (isInThreadPool && !performThreadPool.isShutdown) {
                                    performThreadPool.execute {
                                        handlePerformResponseSuccess(
                                            ttsActualSynConfig,
                                            responseBody,
                                            call,
                                            responseHeaders
                                        )
                                    }
                                } else {
                                    handlePerformResponseSuccess(
                                        ttsActualSynConfig,
                                        responseBody,
                                        call,
                                        responseHeaders
                                    )
                                }
                            }
                            // The first audio header ends the scan, so any later Content-Type
                            // headers are ignored.
                            break
                        } else if (header.value().startsWith("application/json")) {
                            // -1 remains the reported code when the JSON body can't be read or
                            // parsed.
                            var code = -1
                            var msg: String? = ""
                            try {
                                val body = responseBody.string()
                                LocalLogger.d(
                                    TAG,
                                    "$REQUEST_NAME_TAG-请求失败body=$body",
                                    ttsActualSynConfig.sessionId
                                )
                                val baseResult = Gson().fromJson(body, BaseResult::class.java)
                                code = baseResult.code
                                msg = baseResult.msg
                            } catch (e: Exception) {
                                e.printStackTrace()
                                msg = "数据解析错误"
                            }
                            httpFinish(ttsActualSynConfig)
                            voiceDataSynthesisFail(call, ttsActualSynConfig, code, msg ?: "", responseHeaders)
                        }
                    }
                }
            }
            // Fires when no Content-Type header is audio/ or application/json.
            if (!hasContentType) {
                // Closed here because no other path will read this body.
                responseBody.close()
                httpFinish(ttsActualSynConfig)
                voiceDataSynthesisFail(
                    call,
                    ttsActualSynConfig,
                    code = TTSErrorCode.TTS_RESPONSE_FAILED_NO_CONTENT_TYPE,
                    msg = "TTS请求结果没有content-type无法解析!",
                    responseHeaders = responseHeaders
                )
            }
        } else {
            LocalLogger.d(
                TAG,
                "$REQUEST_NAME_TAG-请求失败code=${response?.code()}  message=${response?.message()}",
                sessionId
            )
            httpFinish(ttsActualSynConfig)
            if (response != null) {
                voiceDataSynthesisFail(
                    call,
                    ttsActualSynConfig,
                    response.code(),
                    "请求失败=" + response.message(),
                    responseHeaders
                )
            }
        }

    }


    /**
     * Reads until end of stream or until the session is flagged, passing each chunk to
     * dataSynthesisReceiveData with an index counting from 0. It then calls dataSynthesisComplete,
     * telling the listener whether the stream really ended.
     */
    private fun handlePerformResponseSuccess(
        ttsActualSynConfig: TTSActualSynConfig,
        responseBody: ResponseBody,
        call: Call<ResponseBody>?,
        responseHeaders: HashMap<String, String>
    ) {
        LocalLogger.d(TAG, "handlePerformResponseSuccess", ttsActualSynConfig.sessionId)

        var requestIndex = -1
        val byteStream = responseBody.source()
        val buffer = ByteArray(READ_DATA_SIZE)
        var len: Int
        var contentLen = 0
        // The Request-Time header is the start point for both the first-chunk time and the total
        // read time.
        val requestTime = OnlineHelper.getRequestTime(call)
        var synHeadTime = 0
        try {
            do {
                // A flagged session cancels its call here, and the loop condition ends the loop
                // after this read.
                if (isTaskDestroy(ttsActualSynConfig)) {
                    //如果取消了,cancel call
                    call?.cancel()
                }
                len = byteStream.read(buffer)
                if (len > 0) {
                    contentLen += len
                    requestIndex++
                    val voiceData = buffer.copyOfRange(0, len)
                    if (requestIndex == 0) {
                        //首包耗时
                        synHeadTime = (System.currentTimeMillis() - requestTime).toInt()
                    }
                    ttsActualSynConfig.dataSynthesisListener?.dataSynthesisReceiveData(
                        ttsActualSynConfig,
                        voiceData,
                        requestIndex
                    )
                } else {
                    // At end of stream the index is negated: after three chunks requestIndex is 2
                    // and becomes -2, and only the log reads it afterwards.
                    requestIndex *= -1
                    LocalLogger.d(
                        TAG,
                        "readData--end--requestIndex=" + requestIndex + "，len=" + len,
                        ttsActualSynConfig.sessionId
                    )
                }
            } while (len >= 0 && !isTaskDestroy(ttsActualSynConfig))
            //收到全部的数据
            val totalReadTime = (System.currentTimeMillis() - requestTime).toInt()
            //合成能播放的时间，单位ms
            val streamTextTime = contentLen / (ttsActualSynConfig.actualSampleRate / 1000 * (ttsActualSynConfig.bits / 8))
            // Playable length uses bytes per millisecond: actualSampleRate 16000 and bits 16 give
            // 16 * 2 = 32, so contentLen 64000 is 2000 ms. The division is integer, so a rate of
            // 22050 counts as 22 samples per ms. synRtf is totalReadTime over that length.
            LocalLogger.d(
                TAG, "在线合成完成--"
                        + "从开始请求到读完数据的总耗时=" + totalReadTime
                        + ", contentLen=" + contentLen
                        + ", 音频可播放时长=" + streamTextTime
                        + ", synRtf=" + totalReadTime.toDouble() / streamTextTime
                        + ", synHeadTime=" + synHeadTime, ttsActualSynConfig.sessionId
            )

            // False when the loop stopped because the session was flagged rather than because read
            // returned -1.
            val isFinish = len == -1
            ttsActualSynConfig.dataSynthesisListener?.dataSynthesisComplete(
                ttsActualSynConfig,
                isFinish
            )
            httpFinish(ttsActualSynConfig)
        } catch (e: Throwable) {
            e.printStackTrace()
            // A cancelled call, whether from stopSynthesis or a flagged session, is reported with
            // the cancel code; other read errors use the request-failed code.
            voiceDataSynthesisFail(
                call,
                ttsActualSynConfig,
                code = if (call?.isCanceled == true) TTSErrorCode.TTS_RESPONSE_FAILED_CANCEL else TTSErrorCode.TTS_REQUEST_FAILED,
                msg = if (call?.isCanceled == true) "TTS解析取消！" else e.localizedMessage ?: "",
                responseHeaders = responseHeaders
            )
        } finally {
            // Runs after both success and failure, so the stream and body are closed and the
            // session entry is removed in either case.
            try {
                byteStream.close()
            } catch (e: Throwable) {
            }

            responseBody.close()
            httpFinish(ttsActualSynConfig)
        }
    }

    /**
     * Removes the session entry and its pending timeout; safe to call repeatedly.
     */
    private fun httpFinish(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.d(TAG, "httpFinish $requestSynHttpCall", ttsActualSynConfig.sessionId)
        requestSynHttpCall.remove(ttsActualSynConfig.sessionId)?.let { mHandler.removeMessages(WHAT_TIME_OUT, it) }
    }


    /**
     * True only while an entry for the sessionId exists and is flagged; once stopSynthesis or
     * httpFinish removes the entry, this returns false.
     */
    private fun isTaskDestroy(ttsActualSynConfig: TTSActualSynConfig): Boolean {
        if (requestSynHttpCall.containsKey(ttsActualSynConfig.sessionId)) {
            requestSynHttpCall[ttsActualSynConfig.sessionId]?.let {
                if (it.isDestroy) {
                    LocalLogger.d(
                        TAG, "isTaskDestroy ${it.isDestroy}" +
                                " $requestSynHttpCall" + " ",
                        ttsActualSynConfig.sessionId
                    )
                }
                return it.isDestroy
            }
        }
        return false
    }

    /**
     * Reports one network indicator whose elapsed time is now minus the request's Request-Time
     * header: 1350 - 1000 gives 350 ms, or 0 when there is no call or request. Response body size
     * and transport code are passed as the fixed values 0 and 100.
     */
    private fun uploadCatNetIndicator(
        call: Call<ResponseBody>?,
        netCode: Int,
        responseHeaders: HashMap<String, String>
    ) {
        val responseTime = System.currentTimeMillis()
        var url = ""
        //发起请求时的时间戳
        var requestTime: Long = -1
        var requestBodySize = -1
        var responseBodySize = 0
        val requestHeaders: HashMap<String, String> = HashMap()
        var okhttpCode = 100
        if (call != null) {
            val request = call.request()
            if (request != null) {
                val requestBody = request.body()
                if (requestBody != null) {
                    requestBodySize = requestBody.contentLength().toInt()
                }
                url = request.url()
                requestTime = request.header("Request-Time").toLong()
                val headers = request.headers()
                for (header in headers) {
                    requestHeaders[header.name()] = header.value()
                }
            }

        }
        val costTime = (if (requestTime == -1L) 0 else responseTime - requestTime).toInt()
        // Errors while reporting are printed and swallowed so they don't alter the synthesis
        // outcome.
        try {
            NetLogger.uploadNetIndicator(
                netCode,
                "fuse-tts-request",
                requestBodySize,
                responseBodySize,
                costTime,
                url,
                requestHeaders,
                responseHeaders,
                okhttpCode,
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each failure path ends here: it logs, reports the code as the indicator and then calls the
     * listener's dataSynthesisFail. Removing the session entry is left to the callers through
     * httpFinish.
     */
    private fun voiceDataSynthesisFail(
        call: Call<ResponseBody>?,
        ttsActualSynConfig: TTSActualSynConfig,
        code: Int,
        msg: String,
        responseHeaders: HashMap<String, String>
    ) {
        LocalLogger.e(TAG, "$code $msg")
        uploadCatNetIndicator(call, code, responseHeaders)

        ttsActualSynConfig.dataSynthesisListener?.dataSynthesisFail(ttsActualSynConfig, code, msg)
    }

    /**
     * Forgets every session and drops all pending timeouts, without touching the calls themselves.
     */
    override fun release() {
        requestSynHttpCall.clear()
        mHandler.removeMessages(WHAT_TIME_OUT)
    }

    /**
     * Returns at once, with the work running on the executor. A session already flagged by an
     * earlier stopSynthesis is cleaned up without starting the listener or the request.
     */
    override fun startSynthesis(ttsActualSynConfig: TTSActualSynConfig) {
        val sessionId: String = ttsActualSynConfig.sessionId
        LocalLogger.d(TAG, "startSynthesis ", sessionId)
        performThreadPool.submit {
            if (isTaskDestroy(ttsActualSynConfig)) {
                httpFinish(ttsActualSynConfig)
                return@submit
            }
            ttsActualSynConfig.dataSynthesisListener?.dataSynthesisStart(ttsActualSynConfig)
            val baseUrl = NetConstants.baseTTSUrl
            // A non-empty feature takes precedence over synthAPIType; "2" and "3" pick their own
            // endpoints, and any other value uses the default stream path.
            var path = if (!ttsActualSynConfig.feature.isNullOrEmpty()) {
                "/tts/v1/promptsynthesis"
            } else if ("2" == ttsActualSynConfig.synthAPIType) {
                "/tts/v1/proxy/stream"
            } else if ("3" == ttsActualSynConfig.synthAPIType) {
                "/tts/v1/synthesis"
            } else {
                "/tts/v1/stream"
            }
            val params =
                HttpRequestUtils.getVoicesDataRequestParams(ttsActualSynConfig)
            // Headers are built from the path with its leading slash, before that slash is
            // stripped below.
            val headers =
                HttpRequestUtils.getVoicesDataRequestHeaders(false, path, ttsActualSynConfig)
            // the request path is relative to the base URL
            if (path.startsWith("/")) {
                path = path.substring(1)
            }
            LocalLogger.d(TAG, "startSynthesis baseUrl: $baseUrl path: $path", sessionId)
            LocalLogger.d(
                TAG,
                "startSynthesis 请求头\n${OnlineHelper.map2String(headers)}",
                sessionId
            )
            LocalLogger.d(
                TAG,
                "startSynthesis 请求参数\n${OnlineHelper.map2String(params)}",
                sessionId
            )
            // The call is only created here and is executed later, in getVoiceDataSynchronously.
            val call: Call<ResponseBody> = httpTtsService.getTTSApi(ttsActualSynConfig.httpTimeOut)
                .getStreamVoiceData(path, params, headers)
            val synHttpCall = SynHttpCall().apply {
                this.call = call
                this.ttsActualSynConfig = ttsActualSynConfig
                this.isDestroy = false
            }
            // Only fuse-mode sessions get a timeout. After requestTimeOut ms the main looper stops
            // the session, unless a response or httpFinish removes the message first.
            if (ttsActualSynConfig.isOnlineFuseModeSynthesis) {
                val timeoutMsg: Message = mHandler.obtainMessage().apply {
                    what = WHAT_TIME_OUT
                    obj = synHttpCall
                }
                mHandler.sendMessageDelayed(timeoutMsg, ttsActualSynConfig.requestTimeOut.toLong())
                LocalLogger.d(
                    TAG,
                    "${ttsActualSynConfig.requestTimeOut} 会取消请求",
                    sessionId
                )
            }

            // An existing entry means this request is dropped, whether it is a destroy marker
            // added by stopSynthesis after the check above or a second start with the same
            // sessionId. Its own timeout is removed, and httpFinish removes the existing entry.
            if (requestSynHttpCall.putIfAbsent(ttsActualSynConfig.sessionId, synHttpCall) != null) {
                mHandler.removeMessages(WHAT_TIME_OUT, synHttpCall)
                httpFinish(ttsActualSynConfig)
                return@submit
            }
            getVoiceDataSynchronously(ttsActualSynConfig, call)
        }
    }

    /**
     * A null config only clears every timeout. A running session is flagged, cancelled and removed with its timeout. An
     * unknown one gets a destroy marker so a later start with that sessionId exits early.
     */
    override fun stopSynthesis(ttsSynthesisAPIConfig: TTSActualSynConfig?) {
        val sessionId: String? = ttsSynthesisAPIConfig?.sessionId

        LocalLogger.d(
            TAG, "stopSynthesis $requestSynHttpCall" + " ",
            sessionId
        )
        if (ttsSynthesisAPIConfig == null) {
            mHandler.removeMessages(WHAT_TIME_OUT)
        } else {
            if (requestSynHttpCall.containsKey(ttsSynthesisAPIConfig.sessionId)) {
                LocalLogger.d(
                    TAG, "will destroy $requestSynHttpCall" + " ",
                    sessionId
                )
                requestSynHttpCall[ttsSynthesisAPIConfig.sessionId]?.let {
                    mHandler.removeMessages(WHAT_TIME_OUT, it)
                    it.isDestroy = true
                    try {
                        // A destroy marker has no call, so only a registered request gets
                        // cancelled.
                        if (it.call != null && !it.call!!.isCanceled) {
                            it.call!!.cancel()
                            LocalLogger.d(TAG, "destroy call.cancel() ", sessionId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    requestSynHttpCall.remove(ttsSynthesisAPIConfig.sessionId)
                }
            } else {
                val synHttpCall = SynHttpCall().apply {
                    this.ttsActualSynConfig = ttsSynthesisAPIConfig
                    this.isDestroy = true
                }
                // The marker stays until a start for this sessionId finds it through isTaskDestroy
                // and removes it through httpFinish, or until release clears the map.
                requestSynHttpCall[ttsSynthesisAPIConfig.sessionId] = synHttpCall
                LocalLogger.d(
                    TAG, "add task to map $requestSynHttpCall" + " ",
                    sessionId
                )
            }

        }
    }

    override fun isCanSynthesis(): Boolean {
        return true
    }

    /**
     * Per-session entry: call is null for destroy markers, and isDestroy is set by stopSynthesis
     * and read by isTaskDestroy while a response is being handled.
     */
    class SynHttpCall {
        var call: Call<ResponseBody>? = null
        var ttsActualSynConfig: TTSActualSynConfig? = null
        var isDestroy = false
    }

}
