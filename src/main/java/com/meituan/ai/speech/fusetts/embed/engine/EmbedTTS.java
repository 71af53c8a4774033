/*
 * Wraps a native speech synthesis engine. init loads model and license bytes, the set methods
 * configure language, voice and parameters, and startSynthesisVoice runs one blocking synthesis
 * per call and reports its result to the registered IEmbedEngineListener. onGetVoiceData forwards
 * audio chunks to that listener, and onFailed stores a message that startSynthesisVoice includes
 * when it reports a failure. The synchronized methods serialize engine use on one instance, while
 * stopEngineSynthesis can run alongside them.
 */
package com.meituan.ai.speech.fusetts.embed.engine;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.config.TTSSdkState;
import com.meituan.ai.speech.fusetts.constant.SdkConstants;
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger;
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig;
import com.meituan.android.cipstorage.CIPStorageCenter;

import java.io.IOException;

@Keep
public class EmbedTTS {
    private static final String TAG = "EmbedTTS";
    /**
     * Set by onGetVoiceData on a final chunk and cleared by onFailed, but startSynthesisVoice
     * overwrites it from the native return code once synthesisVoice returns.
     */
    private boolean completeSuccess = false;
    private IEmbedEngineListener listener;
    /**
     * Only init writes this; it is true just when initEngine returned 0.
     */
    private boolean isEngineInitSuccess = false;
    /**
     * Holds the last onFailed message; startSynthesisVoice clears it before each synthesis so an
     * earlier message is not reported for a later failure.
     */
    private String errorMassage = "";

    /**
     * Passes both arrays with their lengths to the native engine; a null array throws
     * NullPointerException before the native call.
     */
    public synchronized int init(byte[] fileBytes, byte[] licenseBytes) {
        int ret = initEngine(fileBytes, fileBytes.length, licenseBytes, licenseBytes.length);
        // In debug builds a stored test flag forces -1 after the engine has already been
        // initialized, returning before the log and before isEngineInitSuccess is updated.
        if (TTSSdkState.INSTANCE.isDebugEnabled()) {
            boolean tmp = CIPStorageCenter.instance(TTSManager.Companion
                            .getInstance().getContext(), SdkConstants.getSdkName())
                    .getBoolean("test_offline_engine_init_error", false);
            if (tmp) {
                return -1;
            }
        }
        TtsFuseLogger.INSTANCE.debug(TAG, "[init] " + ret);
        isEngineInitSuccess = ret == 0;
        return ret;
    }

    public String getEngineVersion() {
        return getVersion();
    }

    public boolean isEngineInitSuccess() {
        return isEngineInitSuccess;
    }

    public boolean isEngineCanSynthesis() {
        // Short-circuits so getStatus is only queried after a successful init; only status 0
        // counts as ready.
        return isEngineInitSuccess && getStatus() == 0;
    }

    /**
     * 回调失败信息
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    public void onFailed(int errorCode, String message) {
        errorMassage = message;
        TtsFuseLogger.INSTANCE.debug(TAG, "[Failed]code=" + errorCode + "，message=" + message);
        completeSuccess = false;
    }

    /**
     * 返回音频数据
     *
     * @param buf        合成音频
     * @param progress   进度
     * @param isComplete 是否完成 0：未完成 1：完成
     */
    public void onGetVoiceData(int code, byte[] buf, double progress, int isComplete) {
        // Chunks are dropped when no listener is set, but completion is still recorded below; only
        // isComplete equal to 1 counts as finished.
        if (listener != null) {
            listener.engineSynthesisReceiveData(code, buf, progress, isComplete == 1);
        }
        if (isComplete == 1) {
            completeSuccess = true;
        }
    }

    /**
     * 设置音标内容
     */
    public synchronized int setEngineLanguage(byte[] bytesLanguage) {
        TtsFuseLogger.INSTANCE.debug(TAG, "setEngineVoiceName");
        return setLanguage(bytesLanguage, bytesLanguage.length);
    }

    /**
     * 设置合成参数
     */
    public synchronized void setEngineParams(double basParam, double tempParam, double pitchParam) {
        TtsFuseLogger.INSTANCE.debug(TAG, "setEngineParams");
        setParams(basParam, tempParam, pitchParam);
    }

    /**
     * 设置发音人
     */
    public synchronized int setEngineVoiceName(byte[] bytes) {
        TtsFuseLogger.INSTANCE.debug(TAG, "setEngineVoiceName");
        return setVoiceName(bytes, bytes.length);
    }

    /**
     * 开始合成
     *
     * @param ttsConfig 合成相关参数
     */
    public synchronized void startSynthesisVoice(ActualSynthesisConfig ttsConfig) throws IOException {
        // A null config returns without any listener callback.
        if (ttsConfig == null) {
            return;
        }
        String text = ttsConfig.getText();
        if (listener != null) {
            listener.engineSynthesisStart(ttsConfig);
        }
        TtsFuseLogger.INSTANCE.debugWithSession(TAG, "startSynthesisVoice start text=" + text, ttsConfig);
        int ret = 0;
        final int successCode1 = 0;
        final int successCode2 = 105005;
        // Cleared before the native call so only a message from onFailed during this synthesis
        // reaches the failure callback.
        errorMassage = "";
        ret = synthesisVoice(text);
        // Both 0 and 105005 count as success; any other return, for example -1, sends
        // engineSynthesisFailed with the onFailed message, or a generic text if none arrived.
        completeSuccess = ret == successCode1 || ret == successCode2;
        if (listener != null) {
            if (completeSuccess) {
                listener.engineSynthesisComplete(ttsConfig, true);
            } else {
                listener.engineSynthesisFailed(ttsConfig, ret, TextUtils.isEmpty(errorMassage) ? "engine synthesis error" : errorMassage);
            }
        }
        TtsFuseLogger.INSTANCE.debugWithSession(TAG, "startSynthesisVoice end text " + text + " ret=" + ret, ttsConfig);
    }


    /**
     * This does not take the instance lock, so it can interrupt a synthesis in progress in
     * startSynthesisVoice.
     */
    public void stopEngineSynthesis(ActualSynthesisConfig ttsConfig) {
        TtsFuseLogger.INSTANCE.debugWithSession(TAG, "stopEngineSynthesis", ttsConfig);
        stop();
    }

    /**
     * The field is read on each callback without locking; passing null turns off all listener
     * callbacks.
     */
    public void setEmbedEngineListener(IEmbedEngineListener listener) {
        this.listener = listener;
    }

    //============================= 下面是native方法 ==================================

    @Keep
    private native int initEngine(byte[] fileBytes, int fileLength, byte[] licenseBytes, int licenseLength);


    @Keep
    private native void setEngineLogPath(String path);

    @Keep
    private native String getVersion();

    @Keep
    private native int getStatus();

    @Keep
    private native int setLanguage(byte[] bytesLanguage, int size);

    @Keep
    private native int setVoiceName(byte[] bytes, int size);

    @Keep
    private native void setParams(double basParam, double tempParam, double pitchParam);

    @Keep
    private native int synthesisVoice(String text);

    @Keep
    private native void stop();
}
