/*
 * Builds a SpeechRecognizer from the device uuid and the service catAppId. It then adds the voice
 * group's appKey and secretKey as auth parameters and registers the recognizer with the same uuid
 * and appKey. Missing values fall back to an empty string or 0.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.android.mmpaas.ParamGroup;

/**
 * 语音识别 SDK 初始化：用 talmetia voice 分组的 appKey/secretKey 注册识别器，ASRManager 使用该识别器。
 */
public class AsrInit extends AuroraTask {

    @Override
    public void execute(Application application) {
        ParamGroup voice = MmpaasParams.INSTANCE.group("voice");
        String uuid = MmpaasParams.INSTANCE.group("device").get("uuid", "");
        String appKey = voice.get("appKey", "");
        SpeechRecognizer recognizer = new SpeechRecognizer.Builder()
                .setUUID(uuid)
                .setCatAppId(MmpaasParams.INSTANCE.group("service").get("catAppId", 0))
                .build(application);
        recognizer.appendAuthParams(appKey, voice.get("secretKey", ""));
        recognizer.register(application, uuid, appKey);
    }
}
