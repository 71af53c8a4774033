/*
 * Turns chat text into spoken audio. playTextWithCallback cleans the text and calls buildSsmlText,
 * which sets the shared synthesisConfig for the agent's voice and wraps the text in markup for the
 * voice's provider. It then plays cached audio if the synthesis cache has it, and otherwise starts
 * online synthesis. Online results arrive as events in onSynthesisEvent, which streams audio
 * packets into AudioPlayer, reports to the monitors and completes the PlayCallback. Playback state
 * is kept in the playing flag and broadcast on the static playingSubject through setPlaying.
 * Because every request changes the one synthesisConfig, the settings in force are whatever the
 * last updateTtsConfig call left.
 */
package com.meituan.like.android.im.manager.tts;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentenia.android.toast.ToastUtil;
import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.helper.SynthesisModeHelper;
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig;
import com.meituan.ai.speech.tts.base.config.TTSSynthesisConfig;
import com.meituan.ai.speech.tts.base.event.TTSEvent;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.monitor.TtsSynthesisMonitor;
import com.meituan.like.android.common.network.modules.agent.AgentVoice;
import com.meituan.like.android.common.utils.BabelUtil;
import com.meituan.like.android.common.utils.EmojiUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StringUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.subjects.PublishSubject;

public class TtsSynthesisManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed manager.
     */
    public static volatile TtsSynthesisManager instance;

    /**
     * Static stream fed by setPlaying; subscribers receive each value passed in, including repeats
     * of the same value.
     */
    public static PublishSubject<Boolean> playingSubject = PublishSubject.create();

    /**
     * Latest playing state for direct reads; setPlaying writes it together with playingSubject so
     * the two agree.
     */
    public final AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * One config shared by every request: updateTtsConfig rewrites it for each agent voice, and
     * both the cache lookup and online synthesis read it, so for a given request they must run
     * after the update.
     */
    public final TTSSynthesisConfig synthesisConfig;

    /**
     * Starting values used until updateTtsConfig is first called with a voice; the voice "wenyu"
     * and the volume and speed of 50 match the fallbacks that updateTtsConfig applies.
     */
    public TtsSynthesisManager() {
        synthesisConfig = new TTSSynthesisConfig();
        synthesisConfig.setAppKey("YOUR_APP_KEY");
        synthesisConfig.setSecretKey("YOUR_SECRET_KEY");
        synthesisConfig.setVoiceName("wenyu");
        synthesisConfig.setVolume(50);
        synthesisConfig.setSpeed(50);
        synthesisConfig.setOutputAudioFormat("pcm");
        synthesisConfig.setSampleRate(24000);
        synthesisConfig.setSynthMode("1");
        synthesisConfig.setTaskType(1);
        synthesisConfig.setEnableAudioCache(true);
    }

    /**
     * Lazily creates the shared manager; the second null check inside the lock stops two threads
     * that both saw null from creating two instances.
     */
    public static TtsSynthesisManager getInstance() {
        if (instance == null) {
            synchronized (TtsSynthesisManager.class) {
                if (instance == null) {
                    instance = new TtsSynthesisManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the toast on the activity that AppLifecycle reports as top; callers that are not on
     * the UI thread go through showPlayErrorOnUi.
     */
    public static void showPlayError() {
        ToastUtil.showToast(AppLifecycle.getInstance().getTopActivity(), "播放失败，请稍后尝试~");
    }

    /**
     * 合成并播放 TTS
     *
     * @param ttsText  TTS文本
     * @param callback 回调
     */
    public void playTextWithCallback(@Nullable String ttsText, @Nullable AgentVoice agentVoice, @NonNull PlayCallback callback) {
        LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playTextWithCallback start...");
        // Null or whitespace-only input fails at once: for example "   " trims to empty, and
        // onFailure is called before the synthesis engine is touched.
        if (ttsText == null || TextUtils.isEmpty(ttsText.trim())) {
            LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playTextWithCallback, ttsText为空");
            callback.onFailure();
            return;
        }
        // The trimmed text then passes through four cleaning helpers in turn. After each one, an
        // empty result ends the request with onFailure and a log line naming the step, so each of
        // these paths calls the callback once and returns.
        String ttsText0 = ttsText.trim();
        String removeTtsText1 = EmojiUtil.removeEmoji(ttsText0);
        if (TextUtils.isEmpty(removeTtsText1)) {
            LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playTextWithCallback, 剔除表情后为空");
            callback.onFailure();
            return;
        }
        String removeTtsText2 = StringUtil.excludeContentInBracket(removeTtsText1);
        if (TextUtils.isEmpty(removeTtsText2)) {
            LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playTextWithCallback, 剔除括号内内容后为空");
            callback.onFailure();
            return;
        }
        String removeTtsText3 = StringUtil.replaceInvalidChar(removeTtsText2);
        if (TextUtils.isEmpty(removeTtsText3)) {
            LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playTextWithCallback, 替换不合法内容后为空");
            callback.onFailure();
            return;
        }
        String removeTtsText4 = StringUtil.excludeStarSign(removeTtsText3);
        if (TextUtils.isEmpty(removeTtsText4)) {
            LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playTextWithCallback, 去除星号后为空");
            callback.onFailure();
            return;
        }
        try {
            // buildSsmlText must run before the cache lookup because it updates synthesisConfig
            // for this voice, and the cache lookup is built from that config together with the
            // final text.
            String removeTtsText5 = buildSsmlText(removeTtsText4, agentVoice);
            // A cache hit has already written the audio and called onSuccess, so returning here
            // avoids a second, online synthesis.
            boolean hasCache = playWithCacheData(removeTtsText5, callback);
            if (hasCache) {
                return;
            }
            startSynthesisOnline(removeTtsText5, callback);
        } catch (Exception e) {
            callback.onFailure();
            String exceptionMsg = String.valueOf(e);
            LogUtil.reportRaptor(TtsSynthesisManager.class, "WowTts", "FuseTTSManager playTextWithCallback, 合成异常: " + exceptionMsg);
        }
    }


    /**
     * Returns the text unchanged when agentVoice is null, leaving synthesisConfig as earlier calls
     * set it. Otherwise it first applies the voice to synthesisConfig and then picks markup by
     * serviceProvider. "meituan-llm" and "minimax" keep plain text, "microsoft" gets the
     * express-as markup, and every other value, including null, gets the domain and emotion
     * markup.
     */
    @NonNull
    public final String buildSsmlText(@NonNull String ssmlText, @Nullable AgentVoice agentVoice) {
        LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager buildSSMLText start...");
        if (agentVoice == null) {
            return ssmlText;
        }
        updateTtsConfig(agentVoice);
        if ("meituan-llm".equals(agentVoice.serviceProvider) || "minimax".equals(agentVoice.serviceProvider)) {
            // 大模型音色、minimax音色，保持原文本合成
        } else if ("microsoft".equals(agentVoice.serviceProvider)) {
            ssmlText = buildMicrosoftSsml(agentVoice.voiceName, agentVoice.emotion, agentVoice.character, ssmlText);
        } else {
            ssmlText = buildMeituanSsml(agentVoice.domain, agentVoice.emotion, ssmlText);
        }
        LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager " + String.format("buildSSMLText TTS文本 = %s", ssmlText));
        return ssmlText;
    }

    // 带领域和情感标签的 SSML，情感强度固定为 1.0
    @SuppressLint("DefaultLocale")
    public final String buildMeituanSsml(@NonNull String domain, @NonNull String emotion, @NonNull String text) {
        // %.1f formats with Locale.US, so the intensity value always uses a dot as its separator.
        return String.format(Locale.US, "<speak>\n" +
                "    <mttts:domain name=\"%s\"> \n        <mttts:emotion name=\"%s\" intensity=\"%.1f\">\n" +
                "    %s\n" +
                "        </mttts:emotion>\n" +
                "    </mttts:domain> \n" +
                "</speak>", domain, emotion, 1.0, text);
    }

    // 微软 SSML：音色名、角色(role)、风格(style)
    public final String buildMicrosoftSsml(String voiceName, String emotion, String character, String ttsText) {
        // Arguments go in the order voiceName, character, emotion, text, so character fills role
        // and emotion fills style; styledegree is fixed at 2, and the text sits inside full-width
        // quotation marks.
        return String.format("<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\" xmlns:mstts=\"https://www.w3.org/2001/mstts\" xml:lang=\"zh-CN\">\n" +
                "    <voice name=\"%s\">\n" +
                "        <mstts:express-as styledegree=\"2\" role=\"%s\" style=\"%s\">\n" +
                "            “%s”\n" +
                "        </mstts:express-as>\n" +
                "    </voice>\n" +
                "</speak>", voiceName, character, emotion, ttsText);
    }

    /**
     * Looks up audio already synthesized for this exact text and config. On a hit it writes the
     * whole buffer to AudioPlayer at once, marks the stream ended, stops the engine, calls
     * onSuccess synchronously and returns true. An empty result counts as a miss and returns false
     * with nothing played.
     */
    public final boolean playWithCacheData(String ttsText, @NonNull PlayCallback callback) {
        LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playWithCacheData start...");
        TTSActualSynConfig ttsActualSynConfig = SynthesisModeHelper.INSTANCE.createTTSActualSynConfig("tts_cache_key", ttsText, synthesisConfig);
        ArrayList<Byte> cacheData = TTSManager.Companion.getInstance().getDataManager().getSynthesisCacheData(ttsActualSynConfig);
        if (cacheData.size() > 0) {
            AudioPlayer.getInstance().writeAudioData(toByteArray(cacheData));
            setPlaying(false);
            AudioPlayer.getInstance().setEndOfStream(true);
            LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager playWithCacheData, 命中本地缓存, cacheData size = " + cacheData.size());
            TTSManager.Companion.getInstance().stop();
            callback.onSuccess();
            return true;
        }
        return false;
    }

    /**
     * Unboxes the engine's Byte list one element at a time into a primitive array of the same
     * length; an empty list gives an empty array.
     */
    public final byte[] toByteArray(ArrayList<Byte> list) {
        byte[] array = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Starts engine synthesis and routes each event for this request to onSynthesisEvent; a throw
     * from the start call becomes onFailure plus a Raptor report.
     */
    public final void startSynthesisOnline(@NonNull String ttsText, @NonNull PlayCallback callback) {
        LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager startSynthesisOnline...");
        try {
            // The voice name and start time are captured here, so the events report the voice this
            // request started with even if a later request changes synthesisConfig, and the
            // monitor receives this moment as the start time.
            String voiceName = synthesisConfig.getVoiceName();
            final long startTime = System.currentTimeMillis();
            TTSManager.Companion.getInstance().start(ttsText, synthesisConfig, (event) -> {
                onSynthesisEvent(callback, voiceName, startTime, event);
            });
        } catch (Exception e) {
            callback.onFailure();
            String exceptionMsg = String.valueOf(e);
            LogUtil.reportRaptor(TtsSynthesisManager.class, "WowTts", "FuseTTSManager TTS合成抛出异常: " + exceptionMsg);
        }
    }

    /**
     * Stops in this order: clears the playing flag for subscribers, stops the engine, stops
     * AudioPlayer and reports a freeze to TtsMonitor.
     */
    public void stopPlay() {
        LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager stopPlay...");
        setPlaying(false);
        TTSManager.Companion.getInstance().stop();
        AudioPlayer.getInstance().stop();
        TtsMonitor.getInstance().reportFreeze();
    }

    /**
     * Result sink for playTextWithCallback. onSuccess can come synchronously from a cache hit or
     * later from synthesis events; onFailure can come from validation, exceptions or failure
     * events.
     */
    public interface PlayCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Dispatches engine events by numeric id. Some cases only log and report to BabelUtil, some
     * drive the playing flag and AudioPlayer and complete the callback, and the last group is only
     * logged. Ids not listed are ignored.
     */
    private void onSynthesisEvent(PlayCallback callback, String voiceName, long startTime, TTSEvent event) {
        switch (event.getEventId()) {
            // Passes the start time captured in startSynthesisOnline to the monitor under this
            // event's session id.
            case 211:
                TtsSynthesisMonitor.getInstance().onSynthesisStart(event.getSessionId(), startTime);
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager TTS开始事件");
                break;
            case 212:
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager TTS停止事件");
                BabelUtil.reportTTSSuccess(voiceName, false);
                break;
            // This case calls onSuccess and reports success with true, while the case just above
            // reports it with false and leaves the callback alone.
            case 311:
                callback.onSuccess();
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager TTS完成事件");
                BabelUtil.reportTTSSuccess(voiceName, true);
                break;
            // This failure also posts the error toast to the UI thread before calling onFailure
            // and reporting the error code.
            case 313:
                showPlayErrorOnUi();
                callback.onFailure();
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager " + String.format("TTS失败事件, errorCode = %s, errorMsg = %s", event.getErrorCode(), event.getMessage()));
                BabelUtil.reportTTSFail(voiceName, event.getErrorCode());
                break;
            // Marks playing and sets end of stream; the first audio packet later clears that
            // end-of-stream mark.
            case 411:
                setPlaying(true);
                AudioPlayer.getInstance().setEndOfStream(true);
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager TTS合成开始事件");
                break;
            // Clears playing, marks end of stream, records success with the monitor, stops the
            // engine and calls onSuccess.
            case 412:
                setPlaying(false);
                AudioPlayer.getInstance().setEndOfStream(true);
                TtsSynthesisMonitor.getInstance().onSynthesisSucceed(event.getSessionId());
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager TTS合成完成事件");
                TTSManager.Companion.getInstance().stop();
                callback.onSuccess();
                break;
            // Each audio packet marks playing again and clears end of stream before its bytes go
            // to AudioPlayer.
            case 413:
                // 收到合成音频数据
                setPlaying(true);
                AudioPlayer.getInstance().setEndOfStream(false);
                Map<String, Object> eventInfo = event.info;
                // The instanceof check guards the cast, so a missing packet or one of another type
                // is skipped without writing anything; the monitor gets the byte count of each
                // accepted packet.
                if (eventInfo != null && eventInfo.get("audioPacketData") instanceof byte[]) {
                    byte[] audioData = (byte[]) event.info.get("audioPacketData");
                    if (audioData != null) {
                        TtsSynthesisMonitor.getInstance().onReceiveSynthesisData(event.getSessionId(), audioData.length);
                    }
                    AudioPlayer.getInstance().writeAudioData(audioData);
                }
                break;
            // Sets playing and end of stream as the success case does, but records the error with
            // the monitor and calls onFailure, without stopping the engine or showing a toast.
            case 414:
                setPlaying(false);
                AudioPlayer.getInstance().setEndOfStream(true);
                TtsSynthesisMonitor.getInstance().onSynthesisFailed(event.getSessionId(), event.getErrorCode(), event.getMessage());
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager " + String.format("TTS合成失败事件, errorCode = %s, errorMsg = %s", event.getErrorCode(), event.getMessage()));
                callback.onFailure();
                break;
            // These remaining ids are only logged and change no state.
            case 431:
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager TTS缓存保存开始");
                break;
            case 432:
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager TTS缓存保存完成");
                break;
            case 433:
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager " + String.format("TTS缓存保存失败, errorCode = %s, errorMsg = %s", event.getErrorCode(), event.getMessage()));
                break;
            case 434:
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager " + String.format("TTS命中缓存, errorCode = %s, errorMsg = %s", event.getErrorCode(), event.getMessage()));
                break;
            default:
                break;
        }
    }

    /**
     * Writes the atomic flag before emitting, so a subscriber that reads playing while handling
     * the emission sees the new value.
     */
    public final void setPlaying(boolean playing) {
        this.playing.set(playing);
        playingSubject.onNext(playing);
    }

    /**
     * Rewrites synthesisConfig for one agent voice; null leaves it untouched. The default keys are
     * set first so that the keys set by an earlier "meituan-llm" voice do not carry over. Every
     * branch then sets the API type, a timeout of 10, the feature and the voice name.
     */
    public final void updateTtsConfig(@Nullable AgentVoice agentVoice) {
        if (agentVoice == null) {
            return;
        }
        LogUtil.reportLoganWithTag("TTS", "FuseTTSManager updateTTSConfig");
        this.synthesisConfig.setAppKey("YOUR_APP_KEY");
        this.synthesisConfig.setSecretKey("YOUR_SECRET_KEY");
        if ("meituan-llm".equals(agentVoice.serviceProvider)) {
            // 大模型音色
            this.synthesisConfig.setSynthAPIType("1");
            this.synthesisConfig.setTimeoutIntervalForTTSRequest(10);
            this.synthesisConfig.setFeature("");
            this.synthesisConfig.setVoiceName(agentVoice.voiceName);
            this.synthesisConfig.setAppKey("YOUR_LLM_APP_KEY");
            this.synthesisConfig.setSecretKey("YOUR_LLM_SECRET_KEY");

        } else if ("custom".equals(agentVoice.serviceProvider)) {
            // 自定义音色
            this.synthesisConfig.setSynthAPIType("1");
            this.synthesisConfig.setTimeoutIntervalForTTSRequest(10);
            // A non-empty feature selects the fixed voice name "Custom" with that feature; without
            // one, the agent's own voice name is used with an empty feature and the gap is logged.
            if (!TextUtils.isEmpty(agentVoice.feature)) {
                this.synthesisConfig.setFeature(agentVoice.feature);
                this.synthesisConfig.setVoiceName("Custom");
            } else {
                this.synthesisConfig.setFeature("");
                this.synthesisConfig.setVoiceName(agentVoice.voiceName);
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager " + String.format("自定义音色 agentVoice.feature 为空, voiceName = %s", agentVoice.voiceName));
            }
        } else if ("microsoft".equals(agentVoice.serviceProvider)) {
            // 微软音色
            this.synthesisConfig.setSynthAPIType("2");
            this.synthesisConfig.setTimeoutIntervalForTTSRequest(10);
            this.synthesisConfig.setFeature("");
            this.synthesisConfig.setVoiceName(agentVoice.voiceName);
        } else if ("minimax".equals(agentVoice.serviceProvider)) {
            // minimax音色
            this.synthesisConfig.setSynthAPIType("2");
            this.synthesisConfig.setTimeoutIntervalForTTSRequest(10);
            this.synthesisConfig.setFeature("");
            this.synthesisConfig.setVoiceName(agentVoice.voiceName);
            // This is the only branch that sets the proxy service, to the provider string itself,
            // and the extend params, taken from AppConfigManager.
            this.synthesisConfig.setProxyService(agentVoice.serviceProvider);
            this.synthesisConfig.setExtendParams(AppConfigManager.getBanbanVoiceModel());
        } else {
            // 普通音色
            this.synthesisConfig.setSynthAPIType("1");
            this.synthesisConfig.setTimeoutIntervalForTTSRequest(10);
            this.synthesisConfig.setFeature("");
            // An empty voice name falls back to "wenyu", the same voice the constructor sets.
            if (!TextUtils.isEmpty(agentVoice.voiceName)) {
                this.synthesisConfig.setVoiceName(agentVoice.voiceName);
            } else {
                this.synthesisConfig.setVoiceName("wenyu");
                LogUtil.reportLoganWithTag("WowTts", "FuseTTSManager 普通Acme音色, agent.voiceName 为空");
            }
        }
        // A non-positive volume or speed falls back to 50: for example, volume 0 gives 50, while
        // volume 80 is kept.
        this.synthesisConfig.setVolume(agentVoice.volume > 0 ? agentVoice.volume : 50);
        this.synthesisConfig.setSpeed(agentVoice.speed > 0 ? agentVoice.speed : 50);
    }


    /**
     * Posts showPlayError to the UI thread, so the event handler can raise the toast whatever
     * thread it runs on.
     */
    public final void showPlayErrorOnUi() {
        UIHandlerUtils.runOnUiThread(() -> {
            showPlayError();
        });
    }
}
