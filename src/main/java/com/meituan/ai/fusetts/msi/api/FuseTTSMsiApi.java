/*
 * Declares the MSI-facing surface of a text-to-speech service: four API methods, ttsInit,
 * ttsInitOfflineEngine, ttsStart and ttsStop. Each is bound to a request class and paired with an
 * abstract method that a subclass implements. A subclass receives the MSI context alongside the
 * parsed request, so it can resolve an application context or dispatch events itself. Only ttsInit
 * is marked to run on the UI thread, and ttsStop takes no request object.
 */
package com.meituan.ai.fusetts.msi.api;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;

/**
 * Each MSI entry forwards to an abstract method and relays its callback: onSuccess goes to respond with
 * the response, and onFail goes to error with the same code and message.
 */
public abstract class FuseTTSMsiApi implements IMsiCustomApi {

    /**
     * onUiThread is set only on this entry; the other three carry no such flag.
     */
    @MsiApiMethod(name = "ttsInit", request = TTSInitParam.class, onUiThread = true)
    public void msiTTSInit(final TTSInitParam param, final MsiApiContext msiContext) {
        // The anonymous callback keeps msiContext, so it can still answer the call if the
        // implementation invokes it after this method has returned.
        initTTS(msiContext, param, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.respond(response);
            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.error(code, msg);
            }
        });
    }

    @MsiApiMethod(name = "ttsInitOfflineEngine", request = TTSInitOfflineParam.class)
    public void msiTTSInitOfflineEngine(TTSInitOfflineParam param, final MsiApiContext msiContext) {

        // Nothing here records whether the call was already answered, so each invocation of the
        // callback is passed on to msiContext.
        initOfflineEngine(msiContext, param, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.respond(response);
            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.error(code, msg);
            }
        });
    }

    @MsiApiMethod(name = "ttsStart", request = TTSStartParam.class)
    public void msiTTSStart(TTSStartParam param, final MsiApiContext msiContext) {
        startTTS(msiContext, param, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.respond(response);

            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.error(code, msg);
            }
        });
    }

    /**
     * Has no request class, so the entry takes only the context and stopTTS has no param argument.
     */
    @MsiApiMethod(name = "ttsStop")
    public void msiTTSStop(final MsiApiContext msiContext) {
        stopTTS(msiContext, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                msiContext.respond(response);
            }

            @Override
            public void onFail(int code, String msg) {
                msiContext.error(code, msg);
            }
        });
    }

    /**
     * The MSI call gets a result only when the implementation invokes the callback; nothing else
     * here calls respond or error.
     */
    public abstract void initTTS(MsiApiContext msiContext, TTSInitParam param, ApiCallback<EmptyResponse> callback);

    public abstract void initOfflineEngine(MsiApiContext msiContext, TTSInitOfflineParam param, ApiCallback<EmptyResponse> callback);

    /**
     * The implementation decides when the callback fires relative to the actual playback.
     */
    public abstract void startTTS(MsiApiContext msiContext, TTSStartParam param, ApiCallback<EmptyResponse> callback);


    public abstract void stopTTS(MsiApiContext msiContext, ApiCallback<EmptyResponse> callback);


}
