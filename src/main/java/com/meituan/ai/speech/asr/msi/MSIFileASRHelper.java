/*
 * Runs speech recognition on an audio file in a new thread. The whole file is read into memory and
 * a WAV header is skipped. The 16-bit little-endian samples are fed to a SpeechRecognizer in
 * slices, and then stop() ends the session. The recognizer's callback reports the final result or
 * a failure to the MSI context; a read error is reported with code -1 before any recognizer is
 * made. recognizeFile returns before any result.
 */
package com.meituan.ai.speech.asr.msi;

import android.content.Context;

import com.meituan.ai.speech.base.net.data.RecogResult;
import com.meituan.ai.speech.base.sdk.AsrConfig;
import com.meituan.ai.speech.base.sdk.RecogCallback;
import com.meituan.ai.speech.base.utils.AppUtilsKt;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.msi.bean.MsiApiContext;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件识别：读 16 kHz 16 位单声道 PCM 或 WAV 文件，按流式识别送给 SpeechRecognizer，结果回给 msiContext
 */
public class MSIFileASRHelper {
    public static final MSIFileASRHelper instance = new MSIFileASRHelper();

    /**
     * Length of the standard PCM WAV header that is skipped before the samples.
     */
    private static final int WAV_HEADER_SIZE = 44;
    /**
     * One tenth of the sample rate, so each slice holds 100 ms of audio, e.g. 1600 samples at
     * 16000 Hz.
     */
    private static final int SLICE_SAMPLES = SpeechRecognizer.SAMPLE_RATE / 10;

    public void recognizeFile(final MsiApiContext msiContext, final Context context, final FileRecognizeParam param) {
        new Thread(() -> {
            byte[] data;
            try {
                // Reads the whole file at once, so memory use grows with the file size.
                data = readFile(new File(param.filePath));
            } catch (IOException e) {
                // A read error ends the thread before any recognizer starts; the reported message
                // includes the exception's message.
                msiContext.error(-1, "\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25: " + e.getMessage());
                return;
            }
            // A WAV file starts with "RIFF"; its 44-byte header is skipped.
            int offset = data.length > WAV_HEADER_SIZE && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                    ? WAV_HEADER_SIZE : 0;
            AsrConfig asrConfig = new AsrConfig();
            asrConfig.setIgnoreTempResult(1);
            asrConfig.setRecordSoundMaxTime(Integer.MAX_VALUE);
            // Without asrParams the config keeps its own defaults for model, sub-model, scene and
            // normalization.
            if (param.asrParams != null) {
                asrConfig.setAsrModel(param.asrParams.asrModel);
                asrConfig.setAsrSubModelId(param.asrParams.asrSubModelId);
                asrConfig.setRecognitionScene(param.asrParams.recognitionScene);
                asrConfig.setTextNormalization(param.asrParams.textNormalization);
            }
            // Joins a device uuid and the current millis into one session id; every start, feed
            // and stop below uses this same sid.
            String sid = "android_asr_file_" + AppUtilsKt.getUuid(context) + "_" + System.currentTimeMillis();
            // The file call brings its own keys, so it gets a recognizer signed with them.
            SpeechRecognizer recognizer = new SpeechRecognizer.Builder().build(context);
            recognizer.appendAuthParams(param.appKey, param.secretKey);
            // start() comes before any feed() so the session exists when samples arrive.
            recognizer.start(context, param.appKey, sid, asrConfig, new RecogCallback() {
                @Override
                public void start(@NotNull String sessionId) {
                }

                @Override
                public void onVoiceDBSize(double db) {
                }

                @Override
                public void tempResult(@NotNull String sessionId, @NotNull RecogResult result) {
                }

                @Override
                public void onOvertimeClose(@NotNull String sessionId) {
                }

                @Override
                public void failed(@NotNull String sessionId, int code, @NotNull String message) {
                    // Failures pass the recognizer's code and message straight through.
                    msiContext.error(code, message);
                }

                @Override
                public void success(@NotNull String sessionId, @NotNull RecogResult result) {
                    // Only the final result reaches the MSI context; the other callbacks do
                    // nothing.
                    ASRRecognizeResult recognizeResult = new ASRRecognizeResult();
                    recognizeResult.sessionId = result.getSession_id();
                    recognizeResult.text = result.getText();
                    recognizeResult.extendData = result.getBiz_data();
                    msiContext.respond(recognizeResult);
                }
            });
            short[] slice = new short[SLICE_SAMPLES];
            int len = 0;
            // The condition i + 1 < data.length stops before a trailing odd byte, which is
            // dropped.
            for (int i = offset; i + 1 < data.length; i += 2) {
                // Little-endian: the low byte is masked to 0..255 and the high byte keeps its sign
                // when shifted, e.g. bytes 0x34, 0x12 give 0x1234 and bytes 0x00, 0xFF give -256.
                slice[len++] = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
                if (len == slice.length) {
                    // len is reset so the same array is filled again for the next slice.
                    recognizer.feed(sid, slice, len);
                    len = 0;
                }
            }
            // Sends the last partial slice, which holds zero samples when the data filled whole
            // slices exactly or held no samples.
            recognizer.feed(sid, slice, len);
            // Called after the last feed so the session closes once all samples are sent.
            recognizer.stop(sid);
        }, "SpeechAsr-FileRecognize").start();
    }

    private byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Sized from file.length() cast to int, so the file length must fit in an int.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // At an early end of stream the loop stops and the remaining bytes stay zero.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        }
    }
}
