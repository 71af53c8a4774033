/*
 * Captures 16-bit mono PCM from the microphone on a background thread and feeds each block it
 * reads to SpeechRecognizer.instance under one session id. startListening checks the privacy
 * permission, claims the single recording slot, opens the AudioRecord, starts the recognizer and
 * then starts the capture thread. stopListening only clears the shared run flags. The worker
 * thread owns the AudioRecord: when its loop ends, by stop, read error or interrupt, it stops and
 * releases the recorder and calls recognizer.stop.
 */
package com.meituan.ai.speech.sdk.helper

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import com.meituan.ai.speech.base.net.base.RecogErrorCode
import com.meituan.ai.speech.base.privacy.PrivacySceneUtils
import com.meituan.ai.speech.base.sdk.AsrConfig
import com.meituan.ai.speech.base.sdk.RecogCallback
import com.meituan.ai.speech.base.utils.getUuid
import com.meituan.ai.speech.sdk.SpeechRecognizer
import com.meituan.ai.speech.sdk.record.RecordConfig
import com.meituan.ai.speech.sdk.utils.ASRLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Records from the microphone and streams the audio to SpeechRecognizer.instance until
 * [stopListening]; the recognizer then reports the final result to the callback.
 */
class AudioRecordHelper {
    /**
     * True while a capture is claimed; compareAndSet under the lock lets only one start succeed.
     */
    private val recording = AtomicBoolean(false)
    /**
     * Run flag of the newest capture; the worker compares its own flag against it so an older
     * thread that finishes late does not clear a newer capture's claim.
     */
    @Volatile
    private var session: AtomicBoolean? = null

    @SuppressLint("MissingPermission")
    fun startListening(context: Context, appKey: String?, asrConfig: AsrConfig?, recordConfig: RecordConfig, callback: RecogCallback) {
        // A result of zero or below counts as no permission, and the call fails before any
        // recording state changes.
        if (PrivacySceneUtils.checkRecordPermission(context, recordConfig.privacySceneToken) <= 0) {
            callback.failed("", RecogErrorCode.NO_RECORD_PERMISSION.code, RecogErrorCode.NO_RECORD_PERMISSION.message)
            return
        }
        // Only one recording at a time; a second start while recording is ignored.
        val running = AtomicBoolean(true)
        synchronized(this) {
            if (!recording.compareAndSet(false, true)) {
                ASRLog.reportLogan("AudioRecordHelper startListening: already recording")
                return
            }
            session = running
        }
        val sampleRate = recordConfig.sampleRate
        // Example at 16000 Hz: the floor is 16000 / 10 * 2 = 3200 bytes, which is 100 ms of 16-bit
        // samples; the floor also replaces a negative error value from getMinBufferSize.
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(sampleRate / 10 * 2)
        val record = AudioRecord(recordConfig.audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        // On init failure the claim is released so a later start can try again.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            recording.set(false)
            callback.failed("", RecogErrorCode.RECORD_FAILED.code, RecogErrorCode.RECORD_FAILED.message)
            return
        }
        val sessionId = "android_asr_session_" + getUuid(context) + "_" + System.currentTimeMillis()
        val recognizer = SpeechRecognizer.instance
        // The recognizer session starts before recording, so the first fed block already has a
        // session to go to.
        recognizer.start(context, appKey, sessionId, asrConfig, callback)
        record.startRecording()
        Thread({
            // Half the byte size because each sample is two bytes; 3200 bytes gives 1600 samples
            // per read.
            val buffer = ShortArray(bufferSize / 2)
            try {
                while (running.get()) {
                    val len = record.read(buffer, 0, buffer.size)
                    if (len > 0) {
                        // Passes len, so only the samples actually read are sent when the buffer
                        // is only partly filled.
                        recognizer.feed(sessionId, buffer, len)
                    } else if (len < 0) {
                        // A negative read is an error code; the loop ends and the finally block
                        // still cleans up.
                        ASRLog.reportLogan("AudioRecordHelper read error {0}", len)
                        break
                    } else {
                        // A zero-length read waits 10 ms instead of spinning.
                        Thread.sleep(10)
                    }
                }
            } catch (e: InterruptedException) {
                ASRLog.reportLogan("AudioRecordHelper interrupted")
            } finally {
                synchronized(this@AudioRecordHelper) {
                    // stopListening has already cleared the flag and a new start may have set it
                    // again, so the flag is cleared here only if this thread's run is still the
                    // current session.
                    if (session === running) recording.set(false)
                }
                // Runs on every exit from the loop, so the recorder is freed and the recognizer
                // session is stopped.
                record.stop()
                record.release()
                recognizer.stop(sessionId)
            }
        }, "SpeechAsr-record").start()
    }

    /**
     * Ends the recording; the recognizer then sends the rest of the audio and reports the result.
     */
    fun stopListening() {
        // Clearing recording at once lets a new start proceed; the old worker sees its run flag
        // false at its next loop check and cleans up on its own thread.
        synchronized(this) {
            recording.set(false)
            session?.set(false)
        }
    }

    companion object {
        /**
         * A single shared instance, created on first use; Kotlin's lazy is synchronized by
         * default.
         */
        val instance: AudioRecordHelper by lazy { AudioRecordHelper() }
    }
}
