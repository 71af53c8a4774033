package com.meituan.ai.fusetts.msi.api;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.e_2;

/**
 * Each MSI entry forwards to an abstract method and relays its callback: onSuccess goes to f with
 * the response, and onFail goes to d with the same code and message.
 */
public abstract class FuseTTSMsiApi implements IMsiCustomApi {

    /**
     * Only ttsInit is declared to run on the UI thread.
     */
    @MsiApiMethod(name = "ttsInit", request = TTSInitParam.class, onUiThread = true)
    public void msiTTSInit(final TTSInitParam param, final e_2 msiContext) {
        initTTS(msiContext, param, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.f(response);
            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.d(code, msg);
            }
        });
    }

    @MsiApiMethod(name = "ttsInitOfflineEngine", request = TTSInitOfflineParam.class)
    public void msiTTSInitOfflineEngine(TTSInitOfflineParam param, final e_2 msiContext) {

        initOfflineEngine2(msiContext, param, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.f(response);
            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.d(code, msg);
            }
        });
    }

    @MsiApiMethod(name = "ttsStart", request = TTSStartParam.class)
    public void msiTTSStart(TTSStartParam param, final e_2 msiContext) {
        startTTS(msiContext, param, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.f(response);

            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.d(code, msg);
            }
        });
    }

    /**
     * ttsStop takes no request object.
     */
    @MsiApiMethod(name = "ttsStop")
    public void msiTTSStop(final e_2 msiContext) {
        stopTTS(msiContext, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.f(response);
            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.d(code, msg);
            }
        });
    }

    /**
     * The MSI call gets a result only when the implementation invokes the callback; nothing else
     * here calls f or d.
     */
    public abstract void initTTS(e_2 msiContext, TTSInitParam param, ApiCallback<EmptyResponse> callback);

    public abstract void initOfflineEngine2(e_2 msiContext, TTSInitOfflineParam param, ApiCallback<EmptyResponse> callback);

    public abstract void startTTS(e_2 msiContext, TTSStartParam param, ApiCallback<EmptyResponse> callback);


    public abstract void stopTTS(e_2 msiContext, ApiCallback<EmptyResponse> callback);


}
