/*
 * Runs one speech-recognition session on a worker thread and passes its events to an MSI API
 * context. run() asks the shared MsiASRSetting singleton to start recording. It then starts
 * SpeechRecognizer with a callback that turns partial text and volume into "onASRTempResult"
 * events, and the final result or error into the context's respond or error calls. After that it
 * hands off to readRecordData. When isBackgroundAutoStop is set, a single-thread scheduled
 * watchdog polls the app's foreground state and stops recording once the app is in the background.
 * The public flags and mAsrConfig must be set before run is called.
 */
package com.meituan.ai.speech.asr.msi;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.ai.speech.base.net.data.RecogResult;
import com.meituan.ai.speech.base.sdk.AsrConfig;
import com.meituan.ai.speech.base.sdk.RecogCallback;
import com.meituan.ai.speech.base.utils.AppUtilsKt;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.dispather.EventDispatcher;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

@Keep
public class MsiAudioRecordTask implements Runnable {
    private final MsiApiContext msiContext;
    private final Context context;
    /**
     * Watchdog executor; null whenever no background check is running, and replaced rather than
     * reused each time one begins.
     */
    private ScheduledExecutorService scheduledExecutorService;
    public boolean isNeedCacheAudio;
    public boolean needDBCallback;
    public boolean isOvertimeAutoStop;
    public boolean isBackgroundAutoStop;
    /**
     * Passed to SpeechRecognizer.start and read on every partial result, so it must be non-null
     * before run.
     */
    public AsrConfig mAsrConfig;
    public MsiAudioRecordTask(MsiApiContext msiContext, Context context) {
        this.msiContext = msiContext;
        this.context = context;
    }
    private void beginExecutorService() {
        // Shuts any earlier watchdog first, so one task never has two of them polling at once.
        endExecutorService();
        scheduledExecutorService = Jarvis.newSingleThreadScheduledExecutor("SpeechAsr-knbRecogStop");
        // Stops recording once the app has gone to the background
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            if (isBackgroundAutoStop) {
                if (MsiASRSetting.instance.isRecording.get()) {
                    if (!AppUtilsKt.isAppForeground(context)) {
                        MsiASRSetting.instance.stopRecordAndAsr(msiContext);
                        endExecutorService();
                    }
                } else {
                    // Recording was already stopped by other means, so the watchdog just shuts
                    // itself down.
                    endExecutorService();
                }
            }
        }, 1, 2, TimeUnit.SECONDS);
    }
    private void endExecutorService() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        // Cleared so later begin or end calls see that no watchdog is active.
        scheduledExecutorService = null;
    }
    @Override
    public void run() {
        try {
            // A false return means recording did not start; the task exits without calling respond
            // or error here.
            if (!MsiASRSetting.instance.startRecord(msiContext)) {
                return;
            }
            SpeechRecognizer.instance.start(context, MsiASRSetting.instance.appKey, MsiASRSetting.instance.sessionId, mAsrConfig, new RecogCallback() {
                @Override
                public void start(String sessionId) {
                }
                @Override
                public void tempResult(@NotNull String sessionId, @NotNull RecogResult result) {
                    // Partial text is forwarded only when the config's ignore flag is 0 and a
                    // dispatcher exists; code 3 marks a text event, while code 2 below marks a
                    // volume event.
                    if (mAsrConfig.isIgnoreTempResult() == 0 && msiContext != null) {
                        EventDispatcher dispatcher = msiContext.getDispatcher();
                        if (dispatcher != null) {
                            try {
                                ASRRecognizeTempResult tempResult = new ASRRecognizeTempResult();
                                tempResult.code = 3;
                                tempResult.resAudioId = result.getSession_id();
                                tempResult.text = result.getText();
                                tempResult.resIndex = result.getRes_index();
                                dispatcher.dispatchEvent("default", "onASRTempResult", tempResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                @Override
                public void success(@NotNull String sessionId, @NotNull RecogResult result) {
                    ASRRecognizeResult recognizeResult = new ASRRecognizeResult();
                    if (result != null) {
                        recognizeResult.sessionId = result.getSession_id();
                        recognizeResult.text = result.getText();
                        recognizeResult.extendData = result.getBiz_data();
                        if (isNeedCacheAudio) {
                            // The cache is looked up by the callback's sessionId and removed right
                            // after, so the PCM data is attached to a single response only.
                            recognizeResult.audioPCMData = MsiASRSetting.instance.getCacheRecordData(sessionId);
                            MsiASRSetting.instance.removeCacheRecordData(sessionId);
                        }
                    }
                    // Responds even when result is null, then with an empty ASRRecognizeResult.
                    msiContext.respond(recognizeResult);
                }
                @Override
                public void failed(String errSessionId, int errCode, String errMessage) {
                    msiContext.error(errCode, errMessage);
                }
                @Override
                public void onOvertimeClose(String sessionId) {
                    if (isOvertimeAutoStop) {
                        MsiASRSetting.instance.stopRecordAndAsr(msiContext);
                        // The watchdog is only started when isBackgroundAutoStop is set, so only
                        // then is it ended here.
                        if (isBackgroundAutoStop) {
                            endExecutorService();
                        }
                    }
                }
                @Override
                public void onVoiceDBSize(double db) {
                    if (needDBCallback && msiContext != null) {
                        EventDispatcher dispatcher = msiContext.getDispatcher();
                        if (dispatcher != null) {
                            try {
                                ASRRecognizeTempResult tempResult = new ASRRecognizeTempResult();
                                tempResult.code = 2;
                                tempResult.db = db;
                                dispatcher.dispatchEvent("default", "onASRTempResult", tempResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The watchdog is scheduled before readRecordData, so it is already polling while
            // recorded data is read.
            if (isBackgroundAutoStop) {
                beginExecutorService();
            }
            MsiASRSetting.instance.readRecordData(context, isNeedCacheAudio);
        } catch (Exception e) {
            // Any exception during start-up or reading is reported with code -1 and the
            // exception's message.
            msiContext.error(-1, e.getMessage());
        }
    }
}
