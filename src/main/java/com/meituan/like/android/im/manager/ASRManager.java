/*
 * Wraps the speech SDK behind a lazily created singleton. The constructor reads the voice app key
 * from config, builds the record and ASR configs, and registers a VAD processor that passes audio
 * through untouched. startListening2 checks the microphone permission, then starts recording
 * through AudioRecordHelper with those configs. It forwards only final results and failures to an
 * ASRResultCallback, reduced to a request id and a string.
 */
package com.meituan.like.android.im.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.rentenia.android.toast.KLToast;
import com.meituan.ai.speech.base.net.data.RecogResult;
import com.meituan.ai.speech.base.net.data.ServerVadInfo;
import com.meituan.ai.speech.base.processor.IVadProcessor;
import com.meituan.ai.speech.base.processor.config.IVadConfig;
import com.meituan.ai.speech.base.sdk.AsrConfig;
import com.meituan.ai.speech.base.sdk.RecogCallback;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.ai.speech.sdk.helper.AudioRecordHelper;
import com.meituan.ai.speech.sdk.record.RecordConfig;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.like.android.common.utils.LogUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ASRManager {

    public final String tag;

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static ASRManager instance;

    public final String appKey;

    public final RecordConfig recordConfig;

    public final AsrConfig asrConfig;

    public ASRManager() {
        tag = "ASRManager";
        // If the voice config group has no appKey, the given default is used.
        appKey = MmpaasParams.INSTANCE.group("voice").get("appKey", "");
        recordConfig = new RecordConfig();
        recordConfig.setPrivacySceneToken("WowAndroid");
        asrConfig = new AsrConfig();
        asrConfig.setScene(8000000);
        // Registration happens in the constructor, so going through getInstance registers it once.
        SpeechRecognizer.Companion.getInstance().addVADProcessor(new IVadProcessor() {

            @Override
            public @Nullable
            short[] process(@NotNull String s, @NotNull short[] shorts, boolean b) {
                // Returns the input samples unchanged, so no client-side audio filtering happens;
                // getVadConfig returning null supplies no VAD settings.
                return shorts;
            }

            @Override
            public void onStart(@NotNull String s, @NotNull String s1) {

            }

            @Override
            public void onEnd(@NotNull String s) {

            }

            @Override
            public void onServerVadResult(@NotNull String s, boolean b, int i, @Nullable ServerVadInfo[] serverVadInfos) {

            }

            @Override
            public @Nullable
            IVadConfig getVadConfig(@NotNull String s) {
                return null;
            }
        });
    }

    public static ASRManager getInstance() {
        if (instance == null) {
            instance = new ASRManager();
        }
        return instance;
    }

    /**
     * Without the RECORD_AUDIO permission this returns after KLToast.showShort, and neither success nor failed
     * is ever called on the callback.
     */
    public void startListening2(Context context, ASRResultCallback callback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            KLToast.showShort(context, "请先授予录音权限");
            return;
        }
        // All SDK events arrive here. Only success and failed reach the caller; start, volume and
        // overtime events are dropped.
        AudioRecordHelper.Companion.getInstance().startListening(context, appKey, asrConfig, recordConfig, new RecogCallback() {
            @Override
            public void start(@NotNull String s) {

            }

            @Override
            public void onVoiceDBSize(double v) {

            }

            @Override
            public void tempResult(@NotNull String s, @NotNull RecogResult recogResult) {
                // Partial results are only logged and never passed to the callback.
                LogUtil.logDebug("yylog, tempResult:   " + recogResult.getText());
            }

            @Override
            public void onOvertimeClose(@NotNull String s) {

            }

            @Override
            public void failed(@NotNull String reqId, int code, @NotNull String message) {
                // The numeric error code is dropped; the caller receives only the request id and
                // the message.
                callback.failed(reqId, message);
                LogUtil.reportLoganWithTag(
                        "ASRManager", String.format("ASR解析失败: %s, %s", reqId, message));
            }

            @Override
            public void success(@NotNull String reqId, @NotNull RecogResult recogResult) {
                callback.success(reqId, recogResult.getText());
                LogUtil.reportLoganWithTag(
                        "ASRManager", String.format("ASR解析成功: %s, %s", reqId, recogResult.getText()));
            }
        });
    }

    /**
     * Receives the request id with either the recognized text or the error message.
     */
    public interface ASRResultCallback {

        void success(String reqId, String result);

        void failed(String reqId, String error);

    }

}
