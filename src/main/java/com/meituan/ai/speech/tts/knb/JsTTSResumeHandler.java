/*
 * Handles the web page's resume call. It reports with the bridge's stored app key, replies
 * NO_CALL_INIT_ERROR if the bridge is not initialised, and otherwise resumes bridge playback and
 * replies success.
 */
package com.meituan.ai.speech.tts.knb;

import androidx.annotation.Keep;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.ai.speech.tts.log.TtsReporter;

@Keep
public class JsTTSResumeHandler extends BaseJsHandler {

    @Override
    public void exec() {
        TtsReporter.reportResume(TtsKnbBridge.INSTANCE.getAppKey());

        if (!TtsKnbBridge.isInitialized()) {
            TtsKnbBridge.replyError(this, KnbErrorCode.NO_CALL_INIT_ERROR, "未调用初始化");
            return;
        }

        TtsKnbBridge.resume();

        TtsKnbBridge.replyJsSuccess(this, "resume success");
    }

    @Override
    public String getSignature() {
        return "Lv7g4PnAkiK1V2LtPnmWCsbB4VzwVlyIACeuVycA3Tyq6tmhZGHGdFMVDnM6ePjhM+/kpiTDevPXWo83mwmSwQ==";
    }

}
