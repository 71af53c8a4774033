/*
 * Runs online speech synthesis over HTTP and streams the audio bytes back to the config's
 * synthesisListener. startSynthesis queues work on a single-thread executor. That work picks an
 * endpoint, builds params and headers, executes the call synchronously, and then handleResponse
 * either reads the audio body in 4 KB chunks or reports a failure code. A synchronized map keyed
 * by sessionId holds each session's call and a cancelled flag. stopSynthesis, the main-thread
 * timeout and the read loop all share that map, and finishRequest clears the session's entry when
 * a request ends. The update methods must supply the service before any request; without it, each
 * start fails with 605321.
 */
package com.meituan.ai.speech.fusetts.synthesis.synthesizer

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.google.gson.Gson
import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.constant.SdkConstants
import com.meituan.ai.speech.fusetts.constant.ServerConstants
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.net.data.BaseResult
import com.meituan.ai.speech.fusetts.net.tts.TTSApiProvider
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.utils.RequestParamsBuilder
import com.meituan.android.cipstorage.CIPStorageCenter
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Response
import com.sankuai.meituan.retrofit2.ResponseBody
import java.io.IOException
import java.net.URI
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class HttpDataSynthesizer : Synthesizer {

    val logTag = "HttpDataFetcher"
    private var httpTtsService: TTSApiProvider? = null
    /**
     * One worker thread, so sessions run strictly one after another. executeSynthesisRequest and,
     * with multiFlag false, readAudioStream both block this thread until the whole stream is read.
     */
    var threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    private val requestThreadName = "fuse-tts-request"//合成调用的监控名字
    private val bufferSize = 1024 * 4 //每次读取的流的buffer大小
    
    /**
     * Apps whose appKey is in this list ignore the dynamic domain; resolveDomain reads it together
     * with domain only on the default protocol branch.
     */
    private var blackList: List<String>? = null//不使用动态域名的appKey黑名单
    private var domain = "" //动态域名
    
    /**
     * Insertion-ordered and synchronized because the worker, the main-thread timeout and
     * stopSynthesis callers all touch it. An entry may exist with cancelled = true and no call
     * when stopSynthesis ran before the request was created.
     */
    private val taskMap: MutableMap<String, TaskEntry?> = Collections.synchronizedMap(LinkedHashMap<String, TaskEntry?>())

    private val timeoutMessageType = 1
    
    /**
     * Also used as the obj of timeout messages, so removeMessages(type, entry) can drop one
     * session's timeout without touching the others.
     */
    class TaskEntry {
        var call: Call<ResponseBody>? = null
        var cancelled = false
        var config: ActualSynthesisConfig? = null
    }

    /**
     * Logs the error, reports it with the response headers and notifies the listener; it does not
     * remove the task entry, so callers pair it with finishRequest where needed.
     */
    private fun dispatchFailure(
        call: Call<ResponseBody>?,
        config: ActualSynthesisConfig,
        code: Int,
        msg: String,
        headerMap: HashMap<String, String>
    ) {
        TtsFuseLogger.error(
            logTag,
            "$code" + " " + msg
        )
        reportRequestLog(call, code, headerMap)
        config.synthesisListener?.dataSynthesisFail(config, code, msg)
    }

    /**
     * Runs on the main looper. A due timeout message calls stopSynthesis with the entry's config,
     * which marks the entry cancelled and cancels its call so the worker's blocking execute or
     * read can end.
     */
    private val timeoutHandler: Handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                timeoutMessageType -> {
                    val o = msg?.obj
                    if (o is TaskEntry) {
                        stopSynthesis(o.config)
                    }
                }
            }
        }
    }


    /**
     * Returns at once; everything below runs later on threadPool, so the listener callbacks arrive
     * on the worker thread.
     */
    override fun startSynthesis(config: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(
            logTag,
            "startSynthesis ",
            config
        )
        threadPool.submit(
                Runnable {
                    // stopSynthesis may already have stored a cancelled placeholder for this
                    // session; the run then just removes it, and the listener gets no start or
                    // failure callback.
                    if (isTaskDestroyed(config)) {
                        finishRequest(config)
                        return@Runnable
                    }
                    config.synthesisListener?.dataSynthesisStart(config)
                    if (httpTtsService != null) {
                        var actualUrl = ServerConstants.baseUrl
                        var path: String
                        // Order matters: a non-empty customVoice wins over any protocol value, so
                        // protocol "2" with a custom voice still goes to promptsynthesis. Only the
                        // final branch consults the dynamic domain.
                        if (config.customVoice != null && config.customVoice!!.isNotEmpty()) {
                            //克隆音色走promptsynthesis接口
                            path = "/tts/v1/promptsynthesis"
                        } else if ("2" == config.protocol) {
                            //协议是2走proxy接口
                            path = "/tts/v1/proxy/stream"
                        } else if ("3" == config.protocol) {
                            //协议是3走新接口
                            path = "/tts/v1/synthesis"
                        } else {
                            val dynamicUrl = resolveDomain(config)
                            if ("" != dynamicUrl) {
                                val uri = URI(dynamicUrl)
                                // The URI's scheme, host and port become the base URL, and its
                                // path becomes the request path. A URI port of -1 means none was
                                // given, so no ":port" is appended; port 8443 yields ":8443".
                                actualUrl = uri.scheme + "://" + uri.host + (if (uri.port != -1) ":" + uri.port else "")
                                path = uri.path
                            } else {
                                path = "/tts/v1/stream"
                            }
                        }

                        val params = RequestParamsBuilder.buildParams(config)
                        // The headers receive the path while it still has its leading slash; the
                        // slash is stripped only afterwards for the API call.
                        val headers = RequestParamsBuilder.buildHeaders(
                            needBody = false,
                            path = path,
                            config = config)

                        if (path.startsWith("/")) {
                            path = path.substring(1)
                        }
                        TtsFuseLogger.debugWithSession(
                            logTag,
                            "startSynthesis baseUrl: ${actualUrl} path: ${path}",
                            config
                        )
                        TtsFuseLogger.debugWithSession(
                            logTag,
                            "startSynthesis 请求头" + "\n" + formatParams(headers),
                            config
                        )
                        TtsFuseLogger.debugWithSession(
                            logTag,
                            "startSynthesis 请求参数" + "\n" + formatParams(params),
                            config
                        )
                        // The API instance is looked up per retry interval and base URL; creating
                        // the call does not send anything yet.
                        val call: Call<ResponseBody> = httpTtsService!!.getOrCreateApi(config.retryInterval,actualUrl)
                            .getStreamVoiceData(path, params, headers)
                        val task: TaskEntry = TaskEntry()
                        task.call = call
                        task.config = config
                        task.cancelled = false
                        // Only streaming-only configs get a timeout, which fires requestTimeout
                        // milliseconds after this point on the main thread.
                        if (config.isStreamingOnly) {
                            val msg = timeoutHandler.obtainMessage()
                            msg.what = timeoutMessageType
                            msg.obj = task
                            timeoutHandler.sendMessageDelayed(
                                msg,
                                config.requestTimeout.toLong()
                            )
                            TtsFuseLogger.debugWithSession(
                                logTag,
                                "${config.requestTimeout.toLong().toString()} 会取消请求",
                                config
                            )
                        }

                        // Registered before execute so that stopSynthesis, called while the call
                        // blocks, finds the call and can cancel it.
                        taskMap[config.sessionId] = task
                        // Runs synchronously on this pool thread, including the audio read.
                        executeSynthesisRequest(config, call)
                    } else {
                        TtsFuseLogger.debugWithSession(
                            logTag,
                            "TTS请求取消！",
                            config
                        )
                        // Without a call the request log carries no URL, size or duration.
                        dispatchFailure(
                            null,
                            config,
                            605321,
                            "TTS请求取消！",
                            HashMap())
                    }
                }
            )
    }


    /**
     * Can be called from any thread, including the main thread through the timeout handler.
     */
    override fun stopSynthesis(config: ActualSynthesisConfig?) {
        TtsFuseLogger.debugWithSession(logTag, "stopSynthesis ${taskMap} ", config)
        // Without a config every pending timeout is cleared; otherwise only this session's.
        if (config == null) {
            timeoutHandler.removeMessages(timeoutMessageType)
        }
        // An existing entry is cancelled in place and then removed; a missing one is recorded as a
        // cancelled placeholder, so a start still queued for this session stops at its first
        // check.
        config?.apply {
            if (taskMap.containsKey(config.sessionId)) {
                TtsFuseLogger.debugWithSession(
                    logTag,
                    "will destroy ${taskMap} ",
                    config
                )
                val taskEntry = taskMap[config.sessionId]
                taskEntry?.apply {
                    // Drops only this entry's timeout so that it cannot call stopSynthesis again
                    // later.
                    timeoutHandler.removeMessages(timeoutMessageType, taskEntry)
                    taskEntry.cancelled = true
                    try {
                        val call = taskEntry.call
                        if (call != null && !call.isCanceled) {
                            call.cancel()
                            TtsFuseLogger.debugWithSession(
                                logTag,
                                "destroy call.cancel() ",
                                config
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    taskMap.remove(config.sessionId)
                }
            } else {
                // This placeholder has no call; only the start check or a later finishRequest for
                // this session removes it.
                val taskEntry = TaskEntry()
                taskEntry.config = config
                taskEntry.cancelled = true
                taskMap[config.sessionId] = taskEntry
                TtsFuseLogger.debugWithSession(
                    logTag,
                    "add task to map ${taskMap} ",
                    config
                )
            }
        }

    }

    /**
     * An empty result tells startSynthesis to keep ServerConstants.baseUrl with the
     * "/tts/v1/stream" path.
     */
    private fun resolveDomain(config: ActualSynthesisConfig): String {
        //判断域名是否为空
        if (TextUtils.isEmpty(domain)) {
            return ""
        }
        //判断是是否属于黑名单
        if (blackList != null && blackList!!.contains(config.appKey)) {
            return ""
        }
        return domain
    }

    /**
     * The Request-Time header is treated as epoch milliseconds, since callers subtract it from
     * System.currentTimeMillis(); 0 without a call or request.
     */
    private fun getRequestTime(call: Call<ResponseBody>?): Long {
        val request = call?.request() ?: return 0L
        return request.header("Request-Time").toLong()
    }

    /**
     * 开始完成同步调用和读取音频流
     */
    private fun executeSynthesisRequest(
        config: ActualSynthesisConfig,
        call: Call<ResponseBody>?
    ) {
        try {
            // Blocks until the response headers arrive. Any exception, including one caused by
            // cancellation, ends the session with 605320 and the exception message appended.
            val res: Response<ResponseBody>? = call?.execute()
            handleResponse(config, call, res, false)
        } catch (e: Exception) {
            e.printStackTrace()
            finishRequest(config)
            dispatchFailure(
                call,
                config,
                605320,
                "请求失败" + (e.message ?: ""),
                HashMap())
        }
    }

    /**
     * 处理请求响应信息
     */
    private fun handleResponse(
        config: ActualSynthesisConfig,
        call: Call<ResponseBody>?,
        response: Response<ResponseBody>?,
        multiFlag: Boolean
    ) {
        // Removes every pending timeout of this type, not just this session's, as soon as any
        // response arrives.
        timeoutHandler.removeMessages(timeoutMessageType)
        val headerMap = HashMap<String, String>()
        if (response != null) {
            for (header in response.headers()) {
                headerMap[header.name()] = header.value()
            }
        }

        /// HTTP 200 时，音频数据的Content-Type以audio/开头，失败时返回json格式
        if (response != null && response.code() == 200) {
            val body = response.body()
            val headers = response.headers()
            if (body != null && headers != null) {
                var hasContentType = false
                for (header in headers) {
                    // Matches the name "Content-Type" in any case. 605323 is reported when no
                    // header has that name or its type is neither audio nor JSON.
                    if (header.name().equals("Content-Type", ignoreCase = true)) {
                        if (header.value().startsWith("audio/")) {
                            TtsFuseLogger.debugWithSession(
                                logTag,
                                "$requestThreadName-请求成功",
                                config
                            )
                            reportRequestLog(call, 1000, headerMap)
                            // Checked again after the headers arrive: a session cancelled
                            // meanwhile gets 605322 and its body is left unread.
                            if (!isTaskDestroyed(config)) {
                                // executeSynthesisRequest always passes false, so reading runs
                                // inline. With true, reading would be queued on the pool, or run
                                // inline once the pool is shut down.
                                if (multiFlag) {
                                    if (!threadPool.isShutdown) {
                                        threadPool.execute(
                                            Runnable {
                                                readAudioStream(
                                                    config,
                                                    body,
                                                    call,
                                                    headerMap
                                                )
                                            }
                                        )
                                    } else {
                                        readAudioStream(
                                            config,
                                            body,
                                            call,
                                            headerMap
                                        )
                                    }
                                } else {
                                    readAudioStream(config, body, call, headerMap)
                                }
                            } else {
                                dispatchFailure(
                                    call,
                                    config,
                                    605322,
                                    "TTS解析取消！",
                                    headerMap)
                            }
                            hasContentType = true
                            // Stops scanning once audio is handled. The JSON branch does not
                            // break, so a later Content-Type header is still examined.
                            break
                        } else if (header.value().startsWith("application/json")) {
                            // A body that parses as BaseResult yields the server's code and msg;
                            // any parse failure leaves ret at -1 with "数据解析错误".
                            var ret = -1
                            var msg = ""
                            try {
                                val string = body.string()
                                TtsFuseLogger.debugWithSession(
                                    logTag,
                                    "$requestThreadName-请求失败body=" + string,
                                    config
                                )
                                val baseResult: BaseResult =
                                    Gson().fromJson(string, BaseResult::class.java)
                                ret = baseResult.code
                                msg = baseResult.msg ?: ""
                            } catch (e: Exception) {
                                e.printStackTrace()
                                msg = "数据解析错误"
                            }
                            finishRequest(config)
                            dispatchFailure(call, config, ret, msg, headerMap)
                            hasContentType = true
                        }
                    }
                }
                if (!hasContentType) {
                    // Closed here because neither branch consumed the body.
                    body.close()
                    finishRequest(config)
                    dispatchFailure(
                        call,
                        config,
                        605323,
                        "TTS请求结果没有content-type无法解析!",
                        headerMap
                    )
                }

            } else {
                // 605324 means a 200 status arrived without a body or headers.
                finishRequest(config)
                dispatchFailure(
                    call,
                    config,
                    605324,
                    "响应失败！",
                    headerMap
                )
            }
        } else {
            TtsFuseLogger.debugWithSession(
                logTag,
                "$requestThreadName-请求失败code=" + response?.code() + "  message=" + response?.message(),
                config
            )
            finishRequest(config)
            // For a non-200 status the HTTP code itself is passed as the error code. With no
            // response at all, only finishRequest runs and the listener is not notified.
            if (response != null) {
                dispatchFailure(
                    call,
                    config,
                    response.code(),
                    "请求失败=" + response.message(),
                    headerMap
                )
            }
        }
    }

    /**
     * Reads into one 4096-byte buffer and hands each chunk to the listener as a fresh array of
     * exactly len bytes, indexed from 0 upward.
     */
    private fun readAudioStream(
        config: ActualSynthesisConfig,
        body: ResponseBody,
        call: Call<ResponseBody>?,
        headerMap: HashMap<String, String>
    ) {
        //实际读取数据
        TtsFuseLogger.debugWithSession(
            logTag,
            "handlePerformResponseSuccess",
            config
        )
        val source = body.source()
        var len: Int
        val buffer = ByteArray(bufferSize)
        var contentLen = 0
        var requestIndex = -1
        val startTime = getRequestTime(call)
        var headTime = 0
        try {
            do {
                // Cancelling the call makes the pending read fail or end; the loop condition below
                // also stops the loop once the flag is seen.
                if (isTaskDestroyed(config)) {
                    call?.cancel()
                }
                len = source.read(buffer)
                if (len > 0) {
                    contentLen += len
                    requestIndex++
                    //debug开关打开时模拟在线合成异常
                    if (TTSSdkState.isDebugEnabled) {
                        val enable = CIPStorageCenter.instance(
                            TTSManager.getInstance().context,
                            SdkConstants.sdkName
                        ).getBoolean(
                            "test_online_synthesis_error",
                            false
                        )
                        if (enable && requestIndex == 2) {
                            throw IOException("主动抛出异常")
                        }
                    }

                    val readBuff = ByteArray(len)
                    buffer.copyInto(readBuff, 0, 0, len)
                    if (requestIndex == 0) {
                        // Time to first audio byte in milliseconds, measured from the Request-Time
                        // header.
                        headTime = (System.currentTimeMillis() - startTime).toInt()
                    }
                    config.synthesisListener?.dataSynthesisReceiveData(
                        config,
                        readBuff,
                        requestIndex
                    )
                } else {
                    // Negated only for the log: after chunks 0 to 4, requestIndex 4 is logged as
                    // -4.
                    requestIndex *= -1
                    TtsFuseLogger.debugWithSession(
                        logTag,
                        "readData--end--requestIndex=$requestIndex，len=$len",
                        config
                    )
                }
            } while (len >= 0 && !isTaskDestroyed(config))


            val endTime = System.currentTimeMillis()
            val duration = (endTime - startTime).toInt()
            // Bytes divided by bytes per millisecond, using integer division. At 16000 Hz and 16
            // bit: 16 * 2 = 32 bytes/ms, so 64000 bytes gives 2000 ms.
            val playTime = contentLen / (config.sampleRate / 1000 * (config.bitDepth / 8))
            TtsFuseLogger.debugWithSession(
                logTag,
                "在线合成完成--从开始请求到读完数据的总耗时=$duration"
                        + ", contentLen=$contentLen, 音频可播放时长=$playTime,"
                        + " synRtf=${duration.toDouble().div(playTime)}, synHeadTime=$headTime",
                config
            )
            // true only when the stream reached end (-1); false when the loop stopped because the
            // session was cancelled.
            config.synthesisListener?.dataSynthesisComplete(config, len == -1)
            finishRequest(config)
        } catch (e: Throwable) {
            e.printStackTrace()
            dispatchFailure(
                call,
                config,
                605320,
                e.localizedMessage ?: "",
                headerMap
            )
        } finally {
            // Runs after success or failure; source.close() may throw, so it is wrapped, and
            // finishRequest is safe to repeat since it only removes entries.
            runCatching { source.close() }
            body.close()
            finishRequest(config)
        }
    }


    /**
     * Called from many paths, sometimes more than once per session. It also clears every pending
     * timeout message of this type.
     */
    fun finishRequest(config: ActualSynthesisConfig) {
        TtsFuseLogger.debugWithSession(logTag, "httpFinish $taskMap", config)
        taskMap.remove(config.sessionId)
        timeoutHandler.removeMessages(timeoutMessageType)
    }


    /**
     * false when no entry exists, so a removed session counts as not destroyed; only a present
     * entry with cancelled = true returns true.
     */
    private fun isTaskDestroyed(config: ActualSynthesisConfig): Boolean {
        if (taskMap.containsKey(config.sessionId)) {
            val get = taskMap[config.sessionId]
            if (get != null) {
                if (get.cancelled) {
                    TtsFuseLogger.debugWithSession(
                        logTag,
                        "isTaskDestroy ${get.cancelled} $taskMap ",
                        config
                    )
                }
                return get.cancelled
            }
        }

        return false
    }

    /**
     * One "key=value" line per entry, used only for the debug logs; null gives "".
     */
    private fun formatParams(params: Map<String, String>?): String {
        val buffer = StringBuffer()
        if (params != null) {
            for (key in params.keys) {
                buffer.append("$key=${params[key]}" + "\n")
            }
        }
        return buffer.toString()
    }

    /**
     * Reports one request outcome: errno is 1000 on audio success, otherwise the failure code.
     * Duration runs from the request's Request-Time to now, or 0 when there is no call.
     */
    private fun reportRequestLog(
        call: Call<ResponseBody>?,
        errno: Int,
        headerMap: HashMap<String, String>
    ) {
        val endTime = System.currentTimeMillis()
        var contentLength = -1L
        var url = ""
        val outHeaders = HashMap<String, String>()
        var writeTime = -1L
        val request = call?.request()
        if (call != null && request != null) {
            writeTime = request.header("Request-Time").toLong()
            contentLength = request.body()?.contentLength() ?: -1L
            url = request.url()
            request.headers().forEach {
                outHeaders[it.name()] = it.value()
            }
        }
        val duration = if (writeTime == -1L) 0 else (endTime - writeTime).toInt()
        try {
            NetLogger.reportCommand(
                errno,
                requestThreadName,
                contentLength.toInt(),
                0,
                duration,
                url,
                outHeaders,
                headerMap,
                100,
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Affects only later requests on the default protocol branch; an empty value switches them
     * back to the base URL.
     */
    fun updateDomain(domain: String) {
        this.domain = domain
    }

    fun updateHttpTtsService(httpTtsService: TTSApiProvider) {
        this.httpTtsService = httpTtsService
    }

    /**
     * Replaces the whole list; appKeys in it always use the base URL on the default branch.
     */
    fun updateBlackList(blackList: List<String>) {
        this.blackList = blackList
    }
}
