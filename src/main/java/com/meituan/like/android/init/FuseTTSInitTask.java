package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.ai.speech.fusetts.TTSInit;
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment;
import com.meituan.android.mmpaas.MmpaasParams;

/**
 * 语音合成 SDK 初始化。
 */
public class FuseTTSInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        TTSInit.INSTANCE.initTTS(application, new ITTSEnvironment() {
            @Override
            public int getAppId() {
                return MmpaasParams.INSTANCE.group("service").get("catAppId", 0);
            }

            @Override
            public String getUUID() {
                return MmpaasParams.INSTANCE.group("device").get("uuid", "");
            }
        }, null);
    }
}
