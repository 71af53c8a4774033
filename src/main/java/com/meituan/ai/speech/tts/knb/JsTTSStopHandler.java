/*
 * Handles the web page's stop call. It reports with the bridge's stored app key, replies
 * NO_CALL_INIT_ERROR if the bridge is not initialised, and otherwise stops bridge playback and
 * replies success.
 */
package com.meituan.ai.speech.tts.knb;

import androidx.annotation.Keep;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.ai.speech.tts.log.TtsReporter;

@Keep
public class JsTTSStopHandler extends BaseJsHandler {

    @Override
    public void exec() {
        TtsReporter.reportStop(TtsKnbBridge.INSTANCE.getAppKey());

        if (!TtsKnbBridge.isInitialized()) {
            TtsKnbBridge.replyError(this, KnbErrorCode.NO_CALL_INIT_ERROR, "未调用初始化");
            return;
        }

        TtsKnbBridge.stop();

        TtsKnbBridge.replyJsSuccess(this, "stop success");
    }

    @Override
    public String getSignature() {
        return "XcsronXzzCKOTRRWGfRYF8/z+fPSGQ6Jf9W3JGmbFYYh8ssidk2L749A96RsozYogrTEicB4Cct8yCrRSXopfQ==";
    }

}
