/*
 * Handles the web page's init call. It reads the app and secret keys and an optional audio source,
 * reports the attempt, and rejects the call if either key is empty. Otherwise it initialises
 * TtsKnbBridge with the application context and replies success.
 */
package com.meituan.ai.speech.tts.knb;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.ai.speech.tts.log.TtsReporter;

@Keep
public class JsTTSInitHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String appKey = jsBean().argsJson.optString("app_key");
        String secretKey = jsBean().argsJson.optString("secret_key");
        jsBean().argsJson.optString("uuid");
        jsBean().argsJson.optInt("cat_app_id", -1);
        int audioSource = jsBean().argsJson.optInt("audio_source", -1);

        // Reporting happens before validation, so calls that are rejected are reported too.
        TtsReporter.reportInit(appKey, secretKey);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            TtsKnbBridge.replyError(this, KnbErrorCode.PARAM_LESS_ERROR, "必须参数缺失");
            return;
        }

        // Uses the application context rather than the page's context. audioSource is -1 when the
        // page omits it.
        TtsKnbBridge.init(jsHost().getContext().getApplicationContext(), appKey, secretKey, audioSource);

        TtsKnbBridge.replyJsSuccess(this, "init success");
    }

    @Override
    public String getSignature() {
        return "b94FhpsBtzpyTl+/qoUiQfmXNhC6zHicfiAojKHUlPMWcUuG8ZKEjRRHMTQZo2mCN8nQwiEpzDQIN8MAL8o+IA==";
    }

}
