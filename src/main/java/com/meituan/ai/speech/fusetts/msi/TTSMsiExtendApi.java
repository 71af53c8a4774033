/*
 * Adapts bridge calls for init, start, stop and state events onto the TTS SDK singletons. initTts
 * builds an environment from the init parameters and maps the SDK's init events onto the caller's
 * success or failure callback. startTts converts the start parameters into a synthesis config and
 * streams each SDK event, converted by toStateEventResponse, to the single listener registered
 * through addTtsStateEventListener. onDestroy clears that listener, which ends the forwarding.
 */
package com.meituan.ai.speech.fusetts.msi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meituan.ai.speech.fusetts.TTSInit;
import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.callback.TTSCallback;
import com.meituan.ai.speech.fusetts.callback.TtsEvent;
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment;
import com.meituan.ai.speech.fusetts.config.TTSInitConfig;
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.IEventListener;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.lifecycle.Lifecycle2;
import com.meituan.msi.speech.base.IBaseBizAdaptor;
import com.meituan.msi.speech.base.TtsInitParam;
import com.meituan.msi.speech.base.TtsStartParam;
import com.meituan.msi.speech.base.TtsStateEventResponse;
import com.meituan.uuid.GetUUID;

import org.jetbrains.annotations.NotNull;

public class TTSMsiExtendApi extends IBaseBizAdaptor implements Lifecycle2 {

    /**
     * Only one listener is kept; a later registration replaces the earlier one.
     */
    public IEventListener<TtsStateEventResponse> listener;

    @Override
    public void addTtsStateEventListener(MsiApiContext context, IEventListener<TtsStateEventResponse> callback) {
        this.listener = callback;
    }

    @Override
    public void startTts(MsiApiContext context, TtsStartParam param, ApiCallback<EmptyResponse> callback) {
        TTSSynthesisConfig ttsSynthesisConfig = buildSynthesisConfig(param);
        // The listener field is read when each event fires, so events that arrive before
        // registration or after onDestroy are dropped.
        TTSManager.Companion.getInstance().start(param.text, ttsSynthesisConfig, new TTSCallback() {
            @Override
            public void onEvent(@NotNull TtsEvent event) {
                if (listener != null) {
                    listener.onEvent(toStateEventResponse(event));
                }
            }
        });
        // Success is reported as soon as start returns, not when synthesis ends; the outcome
        // arrives only as state events.
        if (null != callback) {
            callback.onSuccess(EmptyResponse.INSTANCE);
        }
    }

    @Override
    public void stopTts(MsiApiContext context, ApiCallback<EmptyResponse> callback) {
        // Reports success right after asking the manager to stop, without checking whether
        // anything was playing.
        TTSManager.Companion.getInstance().stop();
        if (null != callback) {
            callback.onSuccess(EmptyResponse.INSTANCE);
        }
    }

    @Override
    public void initTts(MsiApiContext context, TtsInitParam param, ApiCallback<EmptyResponse> callback) {
        // The anonymous environment reads param each time one of its methods is called, so it
        // returns the init parameters' values at that moment.
        ITTSEnvironment environment = new ITTSEnvironment() {
            @Override
            public int getAppId() {
                return param.appId;
            }

            @NotNull
            @Override
            public String getUUID() {
                // The UUID is fetched with the same context resolution that the init call uses.
                return GetUUID.getInstance().getUUID(getContext(context));
            }

            @NotNull
            @Override
            public TTSInitConfig ttsInitConfig() {
                TTSInitConfig initConfig = new TTSInitConfig();
                initConfig.setDefaultLanguage(param.defaultLanguage);
                initConfig.setOfflineVoiceNameList(param.offlineVoiceNameList);
                initConfig.setDefaultOfflineVoiceName(param.defaultOfflineVoiceName);
                initConfig.setCacheMaxSize(param.cacheByteLimit);
                initConfig.setShouldUseDyLoader(param.shouldUseDyLoader);
                initConfig.setLanguageList(param.languages);
                return initConfig;
            }
        };
        // Events with other codes leave the callback untouched; on failure the event's arg becomes
        // the error code and its message the error text.
        TTSInit.INSTANCE.initTTS(getContext(context), environment, new TTSCallback() {
            @Override
            public void onEvent(@NotNull TtsEvent event) {
                if (null != callback) {
                    int code = event.getCode();
                    // 112：初始化成功，113：初始化失败
                    if (code == 112) {
                        callback.onSuccess(EmptyResponse.INSTANCE);
                    } else if (code == 113) {
                        callback.onFail(event.getArg(), event.getMessage());
                    }
                }
            }
        });
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops forwarding of events from a synthesis that is still running.
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Returns null for null input; synthMode and apiType go through String.valueOf to become
     * strings, and the other fields are copied as they are.
     */
    @SuppressLint("NewApi")
    public final TTSSynthesisConfig buildSynthesisConfig(TtsStartParam msiConfig) {
        if (msiConfig == null) {
            return null;
        }
        TTSSynthesisConfig config = new TTSSynthesisConfig();
        config.setAppKey(msiConfig.appKey);
        config.setEnableAudioCache(msiConfig.enableAudioCache);
        config.setSecretKey(msiConfig.secretKey);
        config.setSynthMode(String.valueOf(msiConfig.synthMode));
        config.setLanguage(msiConfig.language);
        config.setVoiceName(msiConfig.voiceName);
        config.setSpeed(msiConfig.speed);
        config.setVolume(msiConfig.volume);
        config.setSampleRate(msiConfig.sampleRate);
        config.setEnableExtraVolume(msiConfig.enableExtraVolume);
        config.setFeature(msiConfig.feature);
        config.setSynthAPIType(String.valueOf(msiConfig.apiType));
        return config;
    }

    @SuppressLint("NewApi")
    public final TtsStateEventResponse toStateEventResponse(TtsEvent event) {
        if (event == null) {
            return null;
        }
        TtsStateEventResponse response = new TtsStateEventResponse();
        response.eventId = event.getCode();
        response.message = event.getMessage();
        response.sessionId = event.getLabel();
        response.errorCode = event.getArg();
        response.errorMsg = event.getMessage();
        return response;
    }

    public final Context getContext(MsiApiContext context) {
        // Prefers the application context of the caller's activity, falling back to the
        // process-wide singleton when the context, the activity or its application context is
        // null.
        if (context != null && context.getActivity() != null && context.getActivity().getApplicationContext() != null) {
            return context.getActivity().getApplicationContext();
        }
        return ContextSingleton.getInstance().getApplicationContext();
    }
}
