/*
 * Maps the speech-scope MSI API methods onto abstract TTS operations that a subclass implements.
 * Each request method passes an ApiCallback that turns onSuccess into context.respond and onFail
 * into context.error with the same code and message. The state-listener method instead forwards
 * every event to context.callback under the "ttsStateEvent" name.
 */
package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.IEventListener;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;

/**
 * 语音合成（TTS）相关 api
 */
public abstract class IBaseBizAdaptor implements IMsiCustomApi {

    /**
     * The listener stays registered after this call returns, and each later event is pushed to the
     * caller under the speech scope.
     */
    @MsiApiMethod(name = "addTTSStateEventListener", scope = "speech")
    public void msiAddTTSStateEventListener(final MsiApiContext context) {
        addTtsStateEventListener(context, new IEventListener<TtsStateEventResponse>() {
            @Override
            public void onEvent(TtsStateEventResponse eventResponse) {
                context.callback("speech", "ttsStateEvent", eventResponse);
            }
        });
        // Responds right after registration, so success here means only that the listener was
        // handed to the subclass, not that any event has fired.
        context.respond("");
    }

    public abstract void addTtsStateEventListener(MsiApiContext context, IEventListener<TtsStateEventResponse> listener);

    /**
     * onUiThread = true asks the MSI dispatcher to run init on the UI thread. ttsStart has no such
     * flag.
     */
    @MsiApiMethod(name = "ttsInit", onUiThread = true, request = TtsInitParam.class, scope = "speech")
    public void msiTtsInit(TtsInitParam initParam, final MsiApiContext context) {
        // The response is sent only when the subclass calls the callback. If it never does, the
        // request gets no answer.
        initTts(context, initParam, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse emptyResponse) {
                context.respond(emptyResponse);
            }

            @Override
            public void onFail(int code, String msg) {
                context.error(code, msg);
            }
        });
    }

    public abstract void initTts(MsiApiContext context, TtsInitParam initParam, ApiCallback<EmptyResponse> apiCallback);

    /**
     * A failure's code and message pass through unchanged to context.error.
     */
    @MsiApiMethod(name = "ttsStart", request = TtsStartParam.class, scope = "speech")
    public void msiTtsStart(TtsStartParam param, final MsiApiContext context) {
        startTts(context, param, new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse emptyResponse) {
                context.respond(emptyResponse);
            }

            @Override
            public void onFail(int code, String msg) {
                context.error(code, msg);
            }
        });
    }

    public abstract void startTts(MsiApiContext context, TtsStartParam startParam, ApiCallback<EmptyResponse> apiCallback);

    @MsiApiMethod(name = "ttsStop", onUiThread = true, scope = "speech")
    public void msiTtsStop(final MsiApiContext context) {
        stopTts(context, new ApiCallback<EmptyResponse>() {

            @Override
            public void onSuccess(EmptyResponse emptyResponse) {
                context.respond(emptyResponse);
            }

            @Override
            public void onFail(int code, String msg) {
                context.error(code, msg);
            }
        });
    }

    public abstract void stopTts(MsiApiContext context, ApiCallback<EmptyResponse> apiCallback);

    /**
     * The body does nothing. The annotation declares the "ttsStateEvent" callback that
     * msiAddTTSStateEventListener sends, with TtsStateEventResponse as its payload type.
     */
    @MsiApiMethod(name = "ttsStateEvent", response = TtsStateEventResponse.class, isCallback = true, scope = "speech")
    public void ttsStateEvent(MsiApiContext response) {
    }
}
