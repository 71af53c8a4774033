/*
 * Handles the web page's pause call. It reports through TtsReporter using the bridge's stored app
 * key, replies NO_CALL_INIT_ERROR if the bridge is not initialised, and otherwise pauses bridge
 * playback and replies success.
 */
package com.meituan.ai.speech.tts.knb;

import androidx.annotation.Keep;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.ai.speech.tts.log.TtsReporter;

@Keep
public class JsTTSPauseHandler extends BaseJsHandler {

    @Override
    public void exec() {
        TtsReporter.reportStop(TtsKnbBridge.INSTANCE.getAppKey());

        if (!TtsKnbBridge.isInitialized()) {
            TtsKnbBridge.replyError(this, KnbErrorCode.NO_CALL_INIT_ERROR, "未调用初始化");
            return;
        }

        TtsKnbBridge.pause();

        TtsKnbBridge.replyJsSuccess(this, "pause success");
    }

    @Override
    public String getSignature() {
        return "pVhvNRostxNv0W/Eg+GVcvaA86TqEkBs+VycYMGFseEWNsWPklkAef/t4Vp43mJJqCpxv5db5bIiyMvzRgG+OA==";
    }

}
