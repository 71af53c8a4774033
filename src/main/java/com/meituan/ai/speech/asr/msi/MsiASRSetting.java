package com.meituan.ai.speech.asr.msi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.meituan.ai.speech.base.net.base.RecogErrorCode;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shared state of the MSI ASR API: the current session and its recording.
 */
public class MsiASRSetting {
    public static final MsiASRSetting instance = new MsiASRSetting();

    private static final int SAMPLE_RATE = SpeechRecognizer.SAMPLE_RATE;

    public volatile boolean init;
    public volatile String sessionId;
    public volatile String appKey;
    public volatile String privacySceneToken;
    public final AtomicBoolean isRecording = new AtomicBoolean(false);

    private AudioRecord audioRecord;
    /** the start call's context, answered by the recognizer with the final result */
    private volatile MsiApiContext recordContext;
    private int bufferSize;
    private final Map<String, List<Short>> cacheRecordData = new ConcurrentHashMap<>();

    /**
     * Opens the microphone. On failure the error goes to msiContext, recording is marked ended and
     * false is returned.
     */
    @SuppressLint("MissingPermission")
    public synchronized boolean startRecord(MsiApiContext msiContext) {
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            isRecording.set(false);
            if (msiContext != null) {
                msiContext.error(RecogErrorCode.RECORD_FAILED.getCode(), RecogErrorCode.RECORD_FAILED.getMessage());
            }
            return false;
        }
        record.startRecording();
        audioRecord = record;
        recordContext = msiContext;
        return true;
    }

    /**
     * Reads the microphone and feeds the current session until recording is stopped, then ends
     * the session so the final result is reported. Blocks the calling thread.
     */
    public void readRecordData(Context context, boolean isNeedCacheAudio) throws InterruptedException {
        AudioRecord record = audioRecord;
        String sid = sessionId;
        if (record == null || sid == null) {
            return;
        }
        List<Short> cache = null;
        if (isNeedCacheAudio) {
            cache = new ArrayList<>();
            cacheRecordData.put(sid, cache);
        }
        short[] buffer = new short[bufferSize / 2];
        try {
            while (isRecording.get()) {
                int len = record.read(buffer, 0, buffer.length);
                if (len > 0) {
                    if (cache != null) {
                        for (int i = 0; i < len; i++) {
                            cache.add(buffer[i]);
                        }
                    }
                    SpeechRecognizer.instance.feed(sid, buffer, len);
                } else if (len < 0) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } finally {
            isRecording.set(false);
            synchronized (this) {
                record.stop();
                record.release();
                if (audioRecord == record) {
                    audioRecord = null;
                }
            }
            SpeechRecognizer.instance.stop(sid);
        }
    }

    /**
     * Ends the recording; the reading loop then sends the rest of the audio and the recognizer
     * answers the start call with the final result. A separate stop call (asrEndRecognize) is
     * answered here; the start call's own context, used by the task to stop itself, is not.
     */
    public void stopRecordAndAsr(MsiApiContext msiContext) {
        isRecording.set(false);
        if (msiContext != null && msiContext != recordContext) {
            msiContext.respond(EmptyResponse.INSTANCE);
        }
    }

    public List<Short> getCacheRecordData(String sid) {
        return sid == null ? null : cacheRecordData.get(sid);
    }

    public void removeCacheRecordData(String sid) {
        if (sid != null) {
            cacheRecordData.remove(sid);
        }
    }
}
