/*
 * Exposes speech recognition to MSI callers. asrInit sets up and registers a SpeechRecognizer,
 * asrRecognizeFile hands a file to MSIFileASRHelper, asrStartRecognize starts a recording task on
 * a new thread, and asrEndRecognize stops it through MsiASRSetting. Each call is registered under
 * both the speech and the default scope, and the default one delegates to the speech one.
 * MsiASRSetting.instance holds the state shared between calls: asrInit sets its init flag,
 * asrStartRecognize requires that flag and writes the session id, app key and token, and its
 * isRecording flag keeps a second recording from starting.
 */
package com.meituan.ai.speech.asr.msi;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.base.net.base.RecogErrorCode;
import com.meituan.ai.speech.base.privacy.PrivacySceneUtils;
import com.meituan.ai.speech.base.sdk.AsrConfig;
import com.meituan.ai.speech.base.utils.AppUtilsKt;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;
import com.sankuai.android.jarvis.Jarvis;

@Keep
public class ASRMsiExtendApi implements IMsiCustomApi {

    /**
     * When this returns null it has already passed 500 to error on a non-null msiContext. Callers that
     * then fail with -107 pass a second code.
     */
    private Context getContext(MsiApiContext msiContext) {
        if (msiContext != null && msiContext.getActivity() != null && msiContext.getActivity().getApplicationContext() != null)
            return msiContext.getActivity().getApplicationContext();
        if (msiContext != null)
            msiContext.error(500, "activity is null");
        return null;
    }


    @MsiApiMethod(name = "asrInit", request = ASRInitParam.class, onUiThread = true, scope = "speech")
    public void msiASRInit(ASRInitParam param, MsiApiContext msiContext) {
        // Checks run in order and the first failure answers the call, so later checks are not
        // reached.
        if (param == null) {
            msiContext.error(-100, "\u521d\u59cb\u5316\u53c2\u6570\u4e3anull");
            return;
        }

        String appKey = param.appKey;
        String secretKey = param.secretKey;
        String uuid = param.uuid;

        // TextUtils.isEmpty treats null and "" alike, so either fails, and one message covers both
        // keys.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            msiContext.error(-100, "\u5fc5\u987b\u53c2\u6570\u7f3a\u5931");
            return;
        }

        Context context = getContext(msiContext);
        if (context == null) {
            msiContext.error(-107, "getContext\u4e3anull");
            return;
        }
        // The builder gets param.uuid, which is not checked; the recognizer is a local and is not
        // stored, so it serves only the two calls below.
        SpeechRecognizer asr = new SpeechRecognizer.Builder()
                .setUUID(param.uuid)
                .setCatAppId(param.catAppId)
                .build(context);
        asr.appendAuthParams(appKey, secretKey);
        asr.register(context, uuid, appKey);

        // Success here means appendAuthParams and register returned without throwing.
        msiContext.respond(EmptyResponse.INSTANCE);

        // Set only after respond, and only on this path; asrStartRecognize refuses to run until it is
        // true.
        MsiASRSetting.instance.init = true;
    }

    /**
     * The default scope reuses the speech handler, so both scopes share validation, error codes
     * and the init flag.
     */
    @MsiApiMethod(name = "asrInit", request = ASRInitParam.class, onUiThread = true, scope = "default")
    public void msiDefaultASRInit(ASRInitParam param, MsiApiContext msiContext) {
        msiASRInit(param, msiContext);
    }

    /**
     * 读音频文件，进行文件识别
     */
    @MsiApiMethod(name = "asrRecognizeFile", request = FileRecognizeParam.class, onUiThread = true, response = ASRRecognizeResult.class, scope = "speech")
    public void msiASRFileRecognize(FileRecognizeParam param, MsiApiContext msiContext) {
        if (param == null) {
            msiContext.error(-100, "\u521d\u59cb\u5316\u53c2\u6570\u4e3anull");
            return;
        }
        String appKey = param.appKey;
        String secretKey = param.secretKey;
        String filePath = param.filePath;


        // Each missing field gets its own message, unlike asrInit, which reports both keys with
        // one message.
        if (TextUtils.isEmpty(appKey)) {
            msiContext.error(-100, "\u5fc5\u987b\u53c2\u6570\u7f3a\u5931: appKey is null");
            return;
        }
        if (TextUtils.isEmpty(secretKey)) {
            msiContext.error(-100, "\u5fc5\u987b\u53c2\u6570\u7f3a\u5931: secretKey is null");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            msiContext.error(-100, "\u5fc5\u987b\u53c2\u6570\u7f3a\u5931: filePath is null");
            return;
        }
        Context context = getContext(msiContext);
        if (context == null) {
            msiContext.error(-107, "getContext() null");
            return;
        }
        // On success this method passes nothing to respond; the helper receives msiContext, and
        // any answer comes from it.
        MSIFileASRHelper.instance.recognizeFile(msiContext, context, param);
    }

    @MsiApiMethod(name = "asrStartRecognize", request = ASRStartParam.class, onUiThread = true, response = ASRRecognizeResult.class, scope = "speech")
    public void msiASRStartRecognize(ASRStartParam param, MsiApiContext msiContext) {
        if (param == null) {
            msiContext.error(-100, "\u521d\u59cb\u5316\u53c2\u6570\u4e3anull");
            return;
        }

        // getContext is called here before the init check; when it finds no context it has already
        // passed 500 to error, yet the method goes on. With uuid "abc" and a time of 12345 ms, the
        // session id is android_asr_session_abc_12345.
        String uuid = AppUtilsKt.getUuid(getContext(msiContext));
        String sessionId = "android_asr_session_" + uuid + "_" + System.currentTimeMillis();
        String appKey = param.appKey;
        String privacySceneToken = param.privacySceneToken;


        // These three values are written to the shared setting before any check, so they are
        // overwritten even when this call then fails.
        MsiASRSetting setting = MsiASRSetting.instance;
        setting.sessionId = sessionId;
        setting.appKey = appKey;
        setting.privacySceneToken = privacySceneToken;

        // -101 means asrInit has not set the flag; nothing in this class resets it.
        if (!setting.init) {
            msiContext.error(-101, "Failed!\u6ca1\u6709\u521d\u59cb\u5316\u76f4\u63a5\u5f00\u59cb\u8bc6\u522b");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            msiContext.error(-100, "\u5fc5\u987b\u53c2\u6570\u7f3a\u5931: appKey is null");
            return;
        }
        if (TextUtils.isEmpty(privacySceneToken)) {
            msiContext.error(-100, "\u5fc5\u987b\u53c2\u6570\u7f3a\u5931: privacySceneToken is null");
            return;
        }

        // A result of zero or less counts as no permission, and the result is appended to the
        // message, for example code=0.
        int permission = PrivacySceneUtils.INSTANCE.checkRecordPermission(getContext(msiContext), privacySceneToken);
        if (permission <= 0) {
            msiContext.error(RecogErrorCode.NO_RECORD_PERMISSION.getCode(), "Failed!\u6ca1\u6709\u8bed\u97f3\u6743\u9650!code=" + permission);
            return;
        }

        ASRStartRecognizeParam asrParams = param.asrParams;
        // A missing asrParams falls back to the field values of ASRStartRecognizeParam, such as
        // nbestCount 1 and a recording limit of 60000.
        if (asrParams == null) {
            asrParams = new ASRStartRecognizeParam();
        }

        int scene = asrParams.scene;
        int ignoreTempResult = asrParams.ignoreTempResult ? 1 : 0;
        int needPunctuation = asrParams.needPunctuation;
        int asrModel = asrParams.asrModel;
        int asrSubModel = asrParams.asrSubModelId;
        int recordSoundMaxSize = asrParams.recordSoundMaxSize;
        int resultCount = asrParams.nbestCount;
        // nbestCount must lie in 1 to 10: 0 or 11 fails with -100 before any recording starts,
        // while the default 1 passes.
        if (resultCount < 1 || resultCount > 10) {
            msiContext.error(-100, "nbest_count\u8bbe\u7f6e\u9519\u8bef\uff0c\u503c\u57df(0,10]");
            return;
        }

        boolean vad16 = asrParams.supportVAD;
        boolean asrCodecData = asrParams.supportCodec;
        boolean isAutoStopAfterOvertime = asrParams.shouldAutoStopAfterOvertime;
        boolean isBackgroundAutoStop = asrParams.backgroundAutoStop;
        String bizData = asrParams.extendData;
        int sceneType = asrParams.recognitionScene;
        int textNormalization = asrParams.textNormalization;

        // When a recording is already running, the call returns without passing anything to respond or
        // error.
        if (!MsiASRSetting.instance.isRecording.get()) {
            // Nothing in this method clears the flag again.
            MsiASRSetting.instance.isRecording.set(true);

            // On success nothing is passed to respond here; msiContext is handed to the task that runs
            // on the new thread.
            MsiAudioRecordTask audioRecordAsrTask = new MsiAudioRecordTask(msiContext, getContext(msiContext));
            // These four task fields are set before the thread starts, so the task sees them when
            // it runs.
            audioRecordAsrTask.isOvertimeAutoStop = isAutoStopAfterOvertime;
            audioRecordAsrTask.isBackgroundAutoStop = isBackgroundAutoStop;
            audioRecordAsrTask.needDBCallback = asrParams.needDBCallback;
            audioRecordAsrTask.isNeedCacheAudio = asrParams.isNeedCacheAudio;

            AsrConfig asrConfig = new AsrConfig();
            asrConfig.setAsrModel(asrModel);
            asrConfig.setAsrSubModelId(asrSubModel);
            //临时结果是否返回；1：代表不需要临时结果返回 ；0：代表需要临时结果返回
            asrConfig.setIgnoreTempResult(ignoreTempResult);
            //结果中标点符号识别使能
            asrConfig.setNeedPunctuation(needPunctuation);
            //识别时长上限
            asrConfig.setRecordSoundMaxTime(recordSoundMaxSize);
            //识别附加自定义字段参数
            asrConfig.setBizData(bizData);
            //识别返回多候选结果个数
            asrConfig.setResultCount(resultCount);
            //设置是否启动VAD
            asrConfig.setSupportVad16(vad16);
            asrConfig.setSupportCodec(asrCodecData);
            //已废弃参数-场景
            asrConfig.setScene(scene);
            //识别场景设置
            asrConfig.setRecognitionScene(sceneType);
            //文本正则化设置
            asrConfig.setTextNormalization(textNormalization);

            // The config is attached before the thread starts, so the task has it from its first
            // step.
            audioRecordAsrTask.mAsrConfig = asrConfig;
            // The thread object is not stored; asrEndRecognize stops recording through
            // MsiASRSetting instead.
            Thread asrMsiThread = Jarvis.newThread("SpeechAsr-MsiRecognize", audioRecordAsrTask);
            asrMsiThread.start();
        }
    }

    @MsiApiMethod(name = "asrStartRecognize", request = ASRStartParam.class, onUiThread = true, response = ASRRecognizeResult.class, scope = "default")
    public void msiDefaultASRStartRecognize(ASRStartParam param, MsiApiContext msiContext) {
        msiASRStartRecognize(param, msiContext);
    }

    @MsiApiMethod(name = "asrEndRecognize", onUiThread = true, scope = "speech")
    public void msiASRStopRecognize(MsiApiContext msiContext) {
        // Takes no request, so it cannot name a session; which recording stops is up to
        // MsiASRSetting.
        MsiASRSetting.instance.stopRecordAndAsr(msiContext);
    }

    @MsiApiMethod(name = "asrEndRecognize", onUiThread = true, scope = "default")
    public void msiDefaultASRStopRecognize(MsiApiContext msiContext) {
        msiASRStopRecognize(msiContext);
    }

}
