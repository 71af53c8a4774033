/*
 * Streams recorded PCM to the ASR server session by session. start stores a Session under its id
 * and notifies each VAD processor; feed copies samples, passes them through the processors,
 * reports a volume level and packs them little-endian into the session's pending buffer, sending a
 * slice once 6400 bytes gather; stop removes the session and sends what is left as the last slice.
 * All slices go through one background thread, and results and failures are posted to the callback
 * on the main thread. A failed session is removed and its queued slices are skipped.
 */
package com.meituan.ai.speech.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meituan.ai.speech.base.net.base.RecogErrorCode
import com.meituan.ai.speech.base.net.data.BaseResult
import com.meituan.ai.speech.base.net.data.RecogResult
import com.meituan.ai.speech.base.processor.IVadProcessor
import com.meituan.ai.speech.base.sdk.AsrConfig
import com.meituan.ai.speech.base.sdk.ISpeechRecognizer
import com.meituan.ai.speech.base.sdk.RecogCallback
import com.meituan.ai.speech.sdk.utils.ASRLog
import com.meituan.ai.speech.tts.base.utils.BasicAuthUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.log10

/**
 * Streaming speech recognition: recorded 16 kHz 16-bit mono PCM is fed in with [feed], sent to the
 * ASR server in slices of [SLICE_BYTES], and each answer comes back as a temp result; [stop] sends
 * the rest and reports the final result. Results and failures reach the callback on the main thread,
 * where its callers show them.
 */
class SpeechRecognizer : ISpeechRecognizer {
    /**
     * Application context from build, register or the first start; start fills it only while it is
     * still null.
     */
    private var context: Context? = null
    private var uuid: String? = null
    private var catAppId: Int = 0
    private var logLevel: Int = Log.INFO
    /**
     * Request signing keys: register and start fall back to authAppKey when no app key is given,
     * and authSecretKey signs every request.
     */
    private var authAppKey: String? = null
    private var authSecretKey: String? = null
    /**
     * Copy-on-write, so feed and stop can iterate while addVADProcessor adds, without a lock.
     */
    private val vadProcessors = CopyOnWriteArrayList<IVadProcessor>()
    /**
     * Live sessions by id, present from start until stop or a failure removes them; feed ignores
     * ids with no entry.
     */
    private val sessions = ConcurrentHashMap<String, Session>()

    /**
     * One thread, so the slices of a session reach the server in order.
     */
    private val sendExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * build copies these values into a new recognizer with the application context; it does not
     * make it the shared instance, register does.
     */
    class Builder {
        private var uuid: String? = null
        private var catAppId: Int = 0
        private var logLevel: Int = Log.INFO

        fun setUUID(uuid: String?): Builder {
            this.uuid = uuid
            return this
        }

        fun setCatAppId(catAppId: Int): Builder {
            this.catAppId = catAppId
            return this
        }

        fun setLog(logLevel: Int): Builder {
            this.logLevel = logLevel
            return this
        }

        fun build(context: Context): SpeechRecognizer {
            val recognizer = SpeechRecognizer()
            recognizer.context = context.applicationContext
            recognizer.uuid = uuid
            recognizer.catAppId = catAppId
            recognizer.logLevel = logLevel
            return recognizer
        }
    }

    private class Session(
        val sessionId: String,
        val appKey: String,
        val config: AsrConfig,
        val callback: RecogCallback
    ) {
        /**
         * Little-endian bytes not yet sent; feed and stop touch it only inside
         * synchronized(session).
         */
        val pending = ByteArrayOutputStream()
        /**
         * Bumped on each send, so slices carry Pkg-Index 0, 1, 2 and so on, the last slice
         * included.
         */
        var sliceIndex = 0
        /**
         * Counts samples after VAD processing; the overtime check derives elapsed time from it.
         */
        var totalSamples = 0L
        /**
         * Keeps onOvertimeClose from firing again on later feeds of the same session.
         */
        var overtime = false

        /** set once failed was reported, so no later event of the session reaches the callback */
        @Volatile
        var failed = false
    }

    override fun appendAuthParams(appKey: String?, secretKey: String?) {
        authAppKey = appKey
        authSecretKey = secretKey
    }

    /**
     * Makes this recognizer the process's shared one (SpeechRecognizer.instance), which the
     * recording helpers stream to.
     */
    override fun register(context: Context, uuid: String?, appKey: String?) {
        // Replaces the shared instance that the recording helpers feed.
        instance = this
        this.context = context.applicationContext
        this.uuid = uuid
        // A key set earlier by appendAuthParams wins over the one passed here.
        if (authAppKey == null) {
            authAppKey = appKey
        }
        ASRLog.reportLogan("SpeechRecognizer register uuid={0} appKey={1}", uuid, appKey)
    }

    fun addVADProcessor(processor: IVadProcessor) {
        vadProcessors.add(processor)
    }

    override fun start(context: Context, appKey: String?, sessionId: String, asrConfig: AsrConfig?, callback: RecogCallback) {
        if (this.context == null) {
            this.context = context.applicationContext
        }
        val key = if (appKey.isNullOrEmpty()) authAppKey ?: "" else appKey
        val session = Session(sessionId, key, asrConfig ?: AsrConfig(), callback)
        // Starting with an id already in use replaces the old entry, so later feed and stop calls
        // reach only the new session.
        sessions[sessionId] = session
        for (processor in vadProcessors) {
            processor.onStart(sessionId, session.appKey)
        }
        ASRLog.reportLogan("SpeechRecognizer start {0}", sessionId)
        // start, onVoiceDBSize and onOvertimeClose run on the calling thread; only results and
        // failures are posted to the main thread.
        callback.start(sessionId)
    }

    /**
     * Feeds the first len samples of recorded audio to a started session.
     */
    fun feed(sessionId: String, data: ShortArray, len: Int) {
        val session = sessions[sessionId] ?: return
        if (session.failed || len <= 0) {
            return
        }
        // Copying the first len samples keeps processors and the pending buffer off the caller's
        // array, which the read loop reuses on every read.
        var pcm: ShortArray = data.copyOf(len)
        for (processor in vadProcessors) {
            // A processor returning null drops this slice entirely: later processors, the volume
            // report, buffering and the overtime check are skipped.
            pcm = processor.process(sessionId, pcm, false) ?: return
        }
        session.callback.onVoiceDBSize(calculateDb(pcm))
        synchronized(session) {
            for (sample in pcm) {
                // Low byte first: the sample 0x1234 is written as 0x34 then 0x12.
                session.pending.write(sample.toInt() and 0xFF)
                session.pending.write((sample.toInt() shr 8) and 0xFF)
            }
            session.totalSamples += pcm.size
            // With reads of 1600 samples (3200 bytes), the second feed reaches 6400 bytes and
            // sends a slice, about one every 200 ms of audio.
            if (session.pending.size() >= SLICE_BYTES) {
                send(session, false)
            }
        }
        // Example: with recordSoundMaxTime 60000, this fires once totalSamples reaches 960000,
        // since 960000 * 1000 / 16000 = 60000; feeding goes on, and ending the session is left to
        // the callback.
        if (!session.overtime && session.totalSamples * 1000 / SAMPLE_RATE >= session.config.recordSoundMaxTime) {
            session.overtime = true
            session.callback.onOvertimeClose(sessionId)
        }
    }

    /**
     * Ends a session: the audio not yet sent goes out as the last slice and its answer is the
     * final result.
     */
    fun stop(sessionId: String) {
        // Removing first makes later feeds for this id, and a second stop, return at once.
        val session = sessions.remove(sessionId) ?: return
        for (processor in vadProcessors) {
            processor.onEnd(sessionId)
        }
        synchronized(session) {
            // Sent even when nothing is pending, so the server still gets a request marked last
            // and answers with the final result.
            send(session, true)
        }
    }

    private fun send(session: Session, isLast: Boolean) {
        // Snapshot and reset happen under the caller's session lock, so bytes fed afterwards start
        // the next slice.
        val slice = session.pending.toByteArray()
        session.pending.reset()
        // The index is fixed before queuing; the single send thread keeps slices in index order.
        val index = session.sliceIndex++
        sendExecutor.execute {
            // Slices queued before a failure are dropped here once failed is set.
            if (session.failed) {
                return@execute
            }
            try {
                val result = post(session, slice, index, isLast)
                // A non-zero code or missing data, including an HTTP error turned into a result by
                // post, fails the session as SERVER_ERROR with the server's msg when present.
                if (result.code != 0 || result.data == null) {
                    fail(session, RecogErrorCode.SERVER_ERROR.code, result.msg ?: RecogErrorCode.SERVER_ERROR.message)
                    return@execute
                }
                val recogResult = result.data!!
                recogResult.biz_data = session.config.bizData
                if (isLast) {
                    mainHandler.post { session.callback.success(session.sessionId, recogResult) }
                } else if (session.config.isIgnoreTempResult == 0) {
                    mainHandler.post { session.callback.tempResult(session.sessionId, recogResult) }
                }
            } catch (e: Exception) {
                // Any exception, from the network or from parsing, fails the session as NET_ERROR
                // with the exception message appended.
                fail(session, RecogErrorCode.NET_ERROR.code, RecogErrorCode.NET_ERROR.message + ": " + e.message)
            }
        }
    }

    private fun fail(session: Session, code: Int, message: String) {
        // failed is set before the callback is posted so queued slices already skip; removal makes
        // feed and stop ignore the id.
        session.failed = true
        sessions.remove(session.sessionId)
        mainHandler.post { session.callback.failed(session.sessionId, code, message) }
    }

    private fun post(session: Session, slice: ByteArray, index: Int, isLast: Boolean): BaseResult<RecogResult> {
        val path = "/asr/v1/stream"
        val date = BasicAuthUtils.getBasicAuthDate()
        // The signature covers the app key, secret, method, path and the same date sent in the
        // Date header, so both headers must use this one value.
        val request = Request.Builder()
            .url(serverUrl.trimEnd('/') + path)
            .header("Date", date)
            .header("Authorization", BasicAuthUtils.getBasicAuthorization(session.appKey, authSecretKey, "POST", path, date))
            .header("SessionId", session.sessionId)
            .header("DeviceId", uuid ?: "")
            .header("Pkg-Index", index.toString())
            .header("Last", if (isLast) "1" else "0")
            .header("Sample-Rate", SAMPLE_RATE.toString())
            .header("Result-Count", session.config.resultCount.toString())
            .post(RequestBody.create(MediaType.parse("application/octet-stream"), slice))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body()?.string() ?: ""
            // A non-2xx status becomes the result code, so send treats it as a server error.
            if (!response.isSuccessful) {
                val result = BaseResult<RecogResult>()
                result.code = response.code()
                result.msg = "http ${response.code()}"
                return result
            }
            // The TypeToken keeps the generic type, so data is parsed as RecogResult rather than a
            // map.
            return Gson().fromJson(body, object : TypeToken<BaseResult<RecogResult>>() {}.type)
        }
    }

    /**
     * Mean-square power in dB: samples all at ±1000 give a mean of 1000000 and 60 dB; a mean of 1
     * or less gives 0, which also avoids log10(0).
     */
    private fun calculateDb(pcm: ShortArray): Double {
        if (pcm.isEmpty()) {
            return 0.0
        }
        var sum = 0.0
        for (sample in pcm) {
            sum += sample.toDouble() * sample.toDouble()
        }
        val mean = sum / pcm.size
        return if (mean <= 1.0) 0.0 else 10 * log10(mean)
    }

    companion object {
        /**
         * The recorder in MsiASRSetting opens the microphone at this rate, and the Sample-Rate
         * header and overtime check use it too.
         */
        const val SAMPLE_RATE = 16000

        /** 200ms of audio per slice */
        private const val SLICE_BYTES = SAMPLE_RATE / 5 * 2

        /**
         * The ASR server; a setting the app or a test points at the server to use.
         */
        @JvmStatic
        var serverUrl: String = "https://asr.example"

        /**
         * A default recognizer exists before any register call; register swaps it, and getInstance
         * returns whichever is current.
         */
        @JvmField
        var instance: SpeechRecognizer = SpeechRecognizer()

        fun getInstance(): SpeechRecognizer = instance
    }
}
