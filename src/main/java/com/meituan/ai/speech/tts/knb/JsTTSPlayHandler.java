/*
 * Handles the web page's play call. It reads the keys, the text and a nested tts_params object,
 * reports them, and then checks in order: bridge initialised, required fields present, voice name,
 * speed, volume, sample rate and audio format. It replies with an error at the first check that
 * fails. On success it builds a TTSConfig, hands it to TtsKnbBridge.play, and replies success.
 */
package com.meituan.ai.speech.tts.knb;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dianping.titans.js.DelegatedJsHandler;
import com.meituan.ai.speech.tts.TTSConfig;
import com.meituan.ai.speech.tts.constant.TTSSettings;
import com.meituan.ai.speech.tts.log.TtsReporter;

import org.json.JSONObject;

@Keep
public class JsTTSPlayHandler extends DelegatedJsHandler {


    @Override
    public void exec() {
        String appKey = jsBean().argsJson.optString("app_key");
        String secretKey = jsBean().argsJson.optString("secret_key");
        String text = jsBean().argsJson.optString("text");
        JSONObject ttsParams = jsBean().argsJson.optJSONObject("tts_params");
        // Without tts_params, the call is reported without playback parameters and rejected before
        // any other check.
        if (ttsParams == null) {
            TtsReporter.reportPlay(appKey, secretKey, text);
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_LESS_ERROR, "必须参数缺失: ttsParams is null");
            return;
        }
        String voiceName = ttsParams.optString("voice_name");
        // Missing speed or volume default to -1. That value fails the 0–100 range checks below, so
        // missing values are rejected rather than replaced with a default.
        int speed = ttsParams.optInt("speed", -1);
        int volume = ttsParams.optInt("volume", -1);
        int sampleRate = ttsParams.optInt("sample_rate", -1);
        String audioType = ttsParams.optString("audio_format");

        TtsReporter.reportPlayWithParams(appKey, secretKey, text, voiceName, speed, volume, sampleRate, audioType);

        // The init check comes before parameter validation, so an uninitialised bridge gives
        // NO_CALL_INIT_ERROR even when the parameters are bad.
        if (!TtsKnbBridge.isInitialized()) {
            TtsKnbBridge.replyError(this, KnbErrorCode.NO_CALL_INIT_ERROR, "未调用初始化");
            return;
        }

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(text)) {
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_LESS_ERROR, "必须参数缺失");
            return;
        }

        if (TextUtils.isEmpty(voiceName)) {
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_TTS_CONFIG_ERROR, "发音人参数为空");
            return;
        }

        if (!(speed >= 0 && speed <= 100)) {
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_TTS_CONFIG_ERROR, "语速参数范围为0～100");
            return;
        }

        if (!(volume >= 0 && volume <= 100)) {
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_TTS_CONFIG_ERROR, "音量参数范围为0～100");
            return;
        }

        // A missing sample_rate arrives here as -1 and passes only if TTSSettings accepts it. The
        // error message lists the allowed rates.
        if (!TTSSettings.INSTANCE.checkSampleRateConfig(sampleRate)) {
            String errorMsg = "采样率参数只能限定为：" + TTSSettings.INSTANCE.getSampleRateList();
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_TTS_CONFIG_ERROR, errorMsg);
            return;
        }

        // optString returns an empty string for a missing key, so an absent audio_format is
        // rejected here instead of causing a NullPointerException.
        if (!audioType.equals("pcm")) {
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_TTS_CONFIG_ERROR, "音频格式参数只支持pcm");
            return;
        }

        // The audio format is not copied into the config, because only pcm gets this far. The
        // secret key is only checked for presence and is not passed to play.
        TTSConfig ttsConfig = new TTSConfig();
        ttsConfig.setVoiceName(voiceName);
        ttsConfig.setSpeed(speed);
        ttsConfig.setVolume(volume);
        ttsConfig.setSampleRate(sampleRate);

        TtsKnbBridge.play(this, appKey, text, ttsConfig);

        // Success is sent as soon as TtsKnbBridge.play returns.
        TtsKnbBridge.replyJsSuccess(this, "play success");

    }

    @Override
    public String getSignature() {
        return "kd/PlK2coc38f8YhKEESj+kbYfvvl3P/d03rpqr8Oj422WclS1ljtXRaae8vdTrH6+nzCkOpqUyWrXuR7X97pg==";
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
