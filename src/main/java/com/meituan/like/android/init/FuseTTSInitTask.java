/*
 * Initialises the fusetts TTSManager with the application and an environment object, passing null
 * as the third argument.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.tts.base.config.ITTSEnvironment;
import com.meituan.android.mmpaas.MmpaasParams;

import org.jetbrains.annotations.NotNull;

/**
 * 语音合成 SDK 初始化：与 MSI 的 ttsInit 一样初始化 fusetts 的 TTSManager，TtsSynthesisManager 使用它合成。
 */
public class FuseTTSInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        // The getters read MmpaasParams on every call rather than once here. They return the
        // service catAppId and the device uuid, or 0 and an empty string when these are unset.
        TTSManager.Companion.getInstance().initTTSManager(application, new ITTSEnvironment() {
            @Override
            public int getAppId() {
                return MmpaasParams.INSTANCE.group("service").get("catAppId", 0);
            }

            @NotNull
            @Override
            public String getUUID() {
                return MmpaasParams.INSTANCE.group("device").get("uuid", "");
            }
        }, null);
    }
}
