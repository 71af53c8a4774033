/*
 * Implements the text-to-speech calls on top of the shared TTSManager instance. initTTS builds an
 * environment object from the request and maps the manager's init events onto the callback, and
 * initOfflineEngine adapts two lambdas to it. startTTS converts the request into a synthesis
 * config and sends every event of the session back as an onTTSStateEvent event. startTTS and
 * stopTTS answer their own calls as soon as the manager call returns. getAppContext supplies the
 * Android context throughout, preferring the calling activity's application context.
 */
package com.meituan.ai.fusetts.msi.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.tts.base.config.ITTSEnvironment;
import com.meituan.ai.speech.tts.base.config.TTSInitConfig;
import com.meituan.ai.speech.tts.base.config.TTSSynthesisConfig;
import com.meituan.ai.speech.tts.base.environment.TTSContext;
import com.meituan.ai.speech.tts.base.event.TTSEvent;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.uuid.GetUUID;

import org.jetbrains.annotations.NotNull;

public class FuseTTSMsiApiImpl extends FuseTTSMsiApi {

    /**
     * Only the two init outcome events answer the call; any other event id is ignored, so the
     * callback stays pending until one of them arrives, and a null callback makes every event a
     * no-op.
     */
    public static void dispatchInitEvent(ApiCallback<EmptyResponse> callback, TTSEvent it) {
        if (callback == null) {
            return;
        }
        switch (it.getEventId()) {
            case TTSEvent.EVENT_INIT_COMPLETE:
                callback.onSuccess(EmptyResponse.INSTANCE);
                return;
            case TTSEvent.EVENT_INIT_FAILED:
                callback.onFail(it.getErrorCode(), it.getMessage());
                return;
            default:
                return;
        }
    }

    private void sendStateEvent(MsiApiContext msiContext, TTSEvent ttsEvent) {
        try {
            // Events go to the default channel; an exception while converting or dispatching is
            // printed and swallowed, so it does not propagate into the manager's listener.
            msiContext.getDispatcher().dispatchEvent("default", "onTTSStateEvent", toStateEventResponse(ttsEvent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTTS(final MsiApiContext msiContext, final TTSInitParam param, final ApiCallback<EmptyResponse> callback) {
        // The manager, not this method, calls the environment; its methods read param and
        // msiContext when called, so the values come from this request.
        ITTSEnvironment environment = new ITTSEnvironment() {
            @NotNull
            @Override
            public String getUUID() {
                // getAppContext is evaluated when the manager asks for the UUID, not when initTTS
                // runs.
                return GetUUID.getInstance().getUUID(getAppContext(msiContext));
            }

            @NotNull
            @Override
            public TTSInitConfig ttsInitConfig() {
                TTSInitConfig initConfig = new TTSInitConfig();
                // Passed as is; TTSInitParam defaults it to 100 and declares a 50 to 500 range.
                initConfig.setCacheMaxSize(param.cacheByteLimit);
                return initConfig;
            }

            @Override
            public int getAppId() {
                return param.appId;
            }
        };
        TTSManager.Companion.getInstance().initTTSManager(getAppContext(msiContext), environment,
                ttsEvent -> dispatchInitEvent(callback, ttsEvent));
    }

    @Override
    public void initOfflineEngine(MsiApiContext msiContext, TTSInitOfflineParam param, final ApiCallback<EmptyResponse> callback) {
        // Both lambdas return null because they implement function types that need a return value.
        TTSManager.Companion.getInstance().initOfflineEngine(getAppContext(msiContext), param.voiceNameList, param.languageList, param.useDynloader,
                () -> {
                    callback.onSuccess(EmptyResponse.INSTANCE);
                    return null;
                }, (errorCode, errorMessage) -> {
                    callback.onFail(errorCode, errorMessage);
                    return null;
                });
    }

    @SuppressLint("NewApi")
    public final TTSSynthesisConfig toSynthesisConfig(TTSStartParam param) {
        // A null request yields a null config.
        if (param == null) {
            return null;
        }
        TTSSynthesisConfig config = new TTSSynthesisConfig();
        config.setAppKey(param.appKey);
        config.setEnableAudioCache(param.enableAudioCache);

        config.setSecretKey(param.secretKey);
        // synthMode and apiType are ints in the request but strings in the config, so a synthMode
        // of 2 becomes "2".
        config.setSynthMode(String.valueOf(param.synthMode));

        // An empty language leaves the config's language unset, so the config's own value applies;
        // the request defaults it to zh_CN.
        if (!param.language.isEmpty()) {
            config.setLanguage(param.language);
        }

        config.setVoiceName(param.voiceName);
        config.setSpeed(param.speed);
        config.setVolume(param.volume);
        config.setSampleRate(param.sampleRate);
        config.setEnableExtraVolume(param.enableExtraVolume);

        config.setFeature(param.feature);
        config.setSynthAPIType(String.valueOf(param.apiType));

        return config;
    }

    @SuppressLint("NewApi")
    public final TTSStateEventResponse toStateEventResponse(TTSEvent event) {
        if (event == null) {
            return null;
        }

        TTSStateEventResponse response = new TTSStateEventResponse();
        // The event's message fills both message and errorMsg, so the two fields carry the same
        // text.
        response.eventId = event.getEventId();
        response.message = event.getMessage();
        response.sessionId = event.getSessionId();
        response.errorCode = event.getErrorCode();
        response.errorMsg = event.getMessage();
        return response;
    }

    /**
     * Falls back to TTSContext's context when msiContext, its getActivity() result, or the application
     * context is null.
     */
    public final Context getAppContext(MsiApiContext msiContext) {
        if (msiContext != null && msiContext.getActivity() != null && msiContext.getActivity().getApplicationContext() != null) {
            return msiContext.getActivity().getApplicationContext();
        }
        return TTSContext.INSTANCE.getContext();
    }

    @Override
    public void startTTS(final MsiApiContext msiContext, TTSStartParam param, final ApiCallback<EmptyResponse> callback) {
        // Progress reaches the caller as onTTSStateEvent events through sendStateEvent; the
        // callback answers the call once the start is handed over.
        TTSManager.Companion.getInstance().start(param.text, toSynthesisConfig(param),
                ttsEvent -> sendStateEvent(msiContext, ttsEvent));
        // Success is reported as soon as start returns; whatever the manager later reports through
        // its listener reaches the caller only as a state event.
        if (callback != null) {
            callback.onSuccess(EmptyResponse.INSTANCE);
        }
    }

    @Override
    public void stopTTS(MsiApiContext msiContext, ApiCallback<EmptyResponse> callback) {
        // stop takes no session id, so the caller cannot choose which session it ends.
        TTSManager.Companion.getInstance().stop();
        if (callback != null) {
            callback.onSuccess(EmptyResponse.INSTANCE);
        }
    }

}
