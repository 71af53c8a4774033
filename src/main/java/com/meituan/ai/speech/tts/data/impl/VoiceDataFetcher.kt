/*
 * Fetches streamed synthesis audio for one task. fetch reuses a cached token or requests a new
 * one, then streamAudio posts the task's parameters and hands the response body to a pool shared
 * by all instances. That worker reads the body in 4096-byte chunks, passes each chunk to the
 * task's CacheCallback and records timing in task.requests. It then ends with onComplete or
 * onError. cancel only sets a flag on the last fetched task, which the reader loop checks after
 * each chunk.
 */
package com.meituan.ai.speech.tts.data.impl

import com.meituan.ai.speech.base.net.data.BaseResult
import com.meituan.ai.speech.tts.TTSManager
import com.meituan.ai.speech.tts.constant.TtsGlobalConfig
import com.meituan.ai.speech.tts.data.RequestData
import com.meituan.ai.speech.tts.data.StreamCallback
import com.meituan.ai.speech.tts.data.SynthesisTask
import com.meituan.ai.speech.tts.log.SPLog
import com.meituan.ai.speech.tts.net.AuthClient
import com.meituan.ai.speech.tts.net.CallFactoryHolder
import com.meituan.ai.speech.tts.net.TtsRequestSender
import com.meituan.ai.speech.tts.net.data.AuthResult
import com.sankuai.android.jarvis.Jarvis
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Callback
import com.sankuai.meituan.retrofit2.Response
import com.sankuai.meituan.retrofit2.ResponseBody
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VoiceDataFetcher {
    private val tag = "VoiceDataFetcher"
    private var currentTask: SynthesisTask? = null

    companion object ThreadPoolHolder {
        /**
         * Created once on first use, under a lock, and kept in the companion, so every
         * VoiceDataFetcher instance submits its stream readers to the same pool.
         */
        private val threadPoolLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ThreadPoolFactory)
        fun getThreadPool(): ThreadPoolExecutor {
            return threadPoolLazy.value
        }
    }

    private object ThreadPoolFactory : () -> ThreadPoolExecutor {
        override fun invoke(): ThreadPoolExecutor {
            return Jarvis.newThreadPoolExecutor("speechTts-netHelper", 1, 1, 0L, TimeUnit.SECONDS, LinkedBlockingDeque())
        }
    }

    /**
     * Builds the form fields from the task's text and config plus the global uuid; session_id
     * comes from the segment's textId, not from TtsGlobalConfig.sessionId. The response body
     * arrives in onStream.
     */
    fun streamAudio(token: String, task:SynthesisTask) {
        val data: HashMap<String, String> = HashMap<String, String>()
        data["token"] = token
        data["session_id"] = task.text.textId
        data["voice_name"] = task.config.voiceName
        data["speed"] = task.config.speed.toString()
        data["volume"] = task.config.volume.toString()
        data["sample_rate"] = task.config.sampleRate.toString()
        data["text"] = task.text.text
        data["stream_codec"] = task.config.outputAudioFormat
        data["uuid"] = TtsGlobalConfig.uuid

        val ttsRequestSender = TtsRequestSender()
        ttsRequestSender.send(data, task,object : StreamCallback {
            override fun onStream(task: SynthesisTask, response: ResponseBody) {
                // The body is read only if the pool still accepts work and the task was not
                // cancelled before the response came back.
                if (!ThreadPoolHolder.getThreadPool().isShutdown && !task.cancelled) {
                    ThreadPoolHolder.getThreadPool().execute {
                        val bufferedSource = response.source()
                        val buffer = ByteArray(4096)

                        // sum counts bytes since the last timing record was closed; nextTaskIndex
                        // points at the RequestData now being timed in task.requests.
                        var sum = 0;
                        var nextTaskIndex = 0

                        var readLen: Int
                        // Set when a read fails, so the finally block reports an error instead.
                        var readError: Throwable? = null

                        try {
                            while (true) {
                                // Returns the number of bytes read, which may be less than 4096,
                                // or -1 at the end of the stream.
                                readLen = bufferedSource.read(buffer)
                                SPLog.d(tag, "content-length=$readLen")
                                if (readLen > 0) sum += readLen;

                                // When task.requests holds exactly one record at the first read,
                                // that record is closed with dataLength 0 and a new one is opened.
                                // After that, any short read (including -1) closes the current
                                // record with sum and opens another. Example: reads of 4096, 4096,
                                // 1200, -1 give record 0 with length 0, record 1 with 9392 (sum is
                                // not reset after the first read), record 2 with 0, and an open
                                // record 3.
                                if (nextTaskIndex == 0 && task.requests.size == 1) {
                                    task.requests[nextTaskIndex].responseTime =
                                        System.currentTimeMillis() - task.requests[nextTaskIndex].requestTime
                                    task.requests[nextTaskIndex].dataLength = 0
                                    val requestData = RequestData()
                                    requestData.requestTime = System.currentTimeMillis()
                                    task.requests.add(requestData)

                                    nextTaskIndex += 1
                                } else if (nextTaskIndex > 0 && readLen < buffer.size) {
                                    task.requests[nextTaskIndex].responseTime =
                                        System.currentTimeMillis() - task.requests[nextTaskIndex].requestTime
                                    task.requests[nextTaskIndex].dataLength = sum

                                    val requestData2 = RequestData()
                                    requestData2.requestTime = System.currentTimeMillis()
                                    task.requests.add(requestData2)
                                    nextTaskIndex += 1
                                    sum = 0
                                }


                                if (readLen > 0) {
                                    // The chunk is copied because buffer is overwritten by the
                                    // next read.
                                    val data = buffer.copyOfRange(0, readLen)
                                    task.cacheCallback.onChunk(task, data)
                                }

                                // Cancellation is checked only after delivery, so the chunk from a
                                // read in progress during cancel() still reaches onChunk.
                                if (readLen < 0 || task.cancelled) {
                                    break
                                }
                            }
                        } catch (e: Throwable) {
                            // A read error, such as a dropped connection, leaves the audio cut
                            // short; the finally block reports it as an error.
                            e.printStackTrace()
                            readError = e
                        } finally {
                            try {
                                bufferedSource.close()
                            } catch (ignored: Throwable) {
                            }

                            response.close()

                            // Drops the last record; after a normal end it is the one opened by
                            // the -1 read and never timed.
                            task.requests.removeAt(task.requests.size - 1)

                            // Completion is reported on normal end and on cancel; a read error is
                            // reported through onError.
                            if (readError == null) {
                                // A cancelled task also lands here, so onComplete does not mean
                                // all audio was received.
                                task.cacheCallback.onComplete(task)
                            } else {
                                // Sends code 100300 with the exception message, or the fixed
                                // fallback text when the message is null.
                                task.cacheCallback.onError(task, 100300, readError.message ?: "读取音频流中断")
                            }
                        }
                    }
                } else {
                    // Only the connection is released here; the CacheCallback gets no onComplete
                    // or onError for this task.
                    response.close()
                }
            }

        })
    }

    /**
     * Remembers the task for cancel(); a later fetch on the same instance replaces it, so cancel()
     * then reaches only the newest task.
     */
    fun fetch(task: SynthesisTask) {
        this.currentTask = task

        // When isStream is false, nothing is requested and no callback fires.
        if(task.config.isStream) {
            val authParams = TTSManager.getInstance().getAuthParams(task.appKey)

            // The token is taken only when getAuthParams returns a third element; indexes 0 and 1
            // are read below, so at least two entries are required.
            val token = if(authParams.size > 2) {authParams[2] } else {null}

            if(token != null) {
                streamAudio(token, task)
            } else {
                val callFactoryHolder = CallFactoryHolder.getInstance()
                val authService = AuthClient.getInstance(callFactoryHolder.callFactory)

                // Every failure path reports code 100000 to the task's CacheCallback; on success
                // the token is stored with appendToken under the task's appKey before streaming
                // starts.
                authService.requestToken(authParams[0], authParams[1], object : Callback<BaseResult<AuthResult>> {
                    override fun onFailure(call: Call<BaseResult<AuthResult>>?, t: Throwable?) {
                        SPLog.e(tag, "授权失败" + t?.message)
                        task.cacheCallback?.onError(task, 100000, t?.message?: "获取token失败")
                    }

                    override fun onResponse(call: Call<BaseResult<AuthResult>>?, response: Response<BaseResult<AuthResult>>?) {
                        val result = response?.body()
                        if (result != null) {
                            val authData = result.data
                            if (authData != null) {
                                if (authData.access_token == null) {
                                    SPLog.e(tag, "授权失败token=" + authData.access_token)
                                    task.cacheCallback?.onError(task, 100000, "获取Token为空")
                                } else {
                                    SPLog.d(tag, "授权成功token=" + authData.access_token)
                                    TTSManager.getInstance().appendToken(task.appKey, authData.access_token)

                                    // The null case was handled above, so the non-null assertion
                                    // holds here.
                                    streamAudio(authData.access_token!!, task)
                                }
                            } else {
                                task.cacheCallback?.onError(task, 100000, "获取token失败")
                            }
                        } else {
                            task.cacheCallback?.onError(task, 100000, "获取token失败")
                        }
                    }
                })
            }
        }
    }

    /**
     * A task cancelled before its response arrives has the body closed without any callback; one
     * already streaming stops after its current read.
     */
    fun cancel() {
        currentTask?.cancelled = true
    }
}
