/*
 * Carries one synthesis task's settings, its online/offline switching state and its run flags
 * between the synthesis code and the playback code. The ttsSynthesisMode code drives the mode
 * predicates: "0" and "2" count as fuse modes. In a fuse mode onlineSynMode says which side is
 * running, and the single onlineOfflineSwitch flag limits switching to one time in either
 * direction. Run flags are volatile, so a flag such as stop that is set on one thread is seen by
 * threads polling it. Apart from those predicates and toString, the class is plain getters and
 * setters with no validation.
 */
package com.meituan.ai.speech.tts.base.config;

import android.media.AudioDeviceInfo;

import androidx.annotation.Keep;

import com.meituan.ai.speech.fusetts.player.tracker.IAudioTrackCallback;
import com.meituan.ai.speech.tts.base.synth.IDataSynthesisListener;
import com.meituan.ai.speech.tts.base.synth.Synthesizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config of one synthesis request: what the caller asked for (TTSSynthesisConfig), the values
 * synthesis actually uses after online/offline switching (actual*), and the run state of the task.
 */
@Keep
public class TTSActualSynConfig {
    //----- 基础配置 -----
    private String sessionId = "";
    /**
     * appKey and secretKey are not part of toString.
     */
    private String appKey = "";
    private String secretKey = "";
    /** 0 合成并播放；1 仅合成 */
    private int ttsTaskMode = 0;
    /** "0" 在线优先；"1" 仅在线；"2" 离线优先；"3" 仅离线 */
    private String ttsSynthesisMode = "0";
    /**
     * Has two getters, getSaveSynthesisCache and isSaveSynthesisCache, that return this same
     * field.
     */
    private boolean saveSynthesisCache = false;
    /**
     * speed and volume default to 50, the same as TTSSynthesisConfig.DEFAULT_SPEED and
     * DEFAULT_VOLUME; this class enforces no range.
     */
    private int speed = 50;
    private int volume = 50;
    /**
     * voiceName and language default to empty here, unlike TTSSynthesisConfig's defaults of
     * "xiaoyu" and "zh_CN".
     */
    private String voiceName = "";
    private String language = "";
    /**
     * Default 0; no method in this class reads it apart from its getter.
     */
    private int fuseNetMode = 0;
    /**
     * The default of 500 matches minBufferIntervalForPlayer in TTSSynthesisConfig.
     */
    private int pcmMinPlayCacheTime = 500;
    /**
     * The requested rate; toString prints it next to actualSampleRate as requested->actual.
     */
    private int sampleRate = 16000;
    /** 合成语音的位数 */
    private int bits = 16;
    /**
     * The default of 10 matches timeoutIntervalForTTSRequest, and requestTimeOut's 1200 matches
     * TTSSynthesisConfig's request timeout default; this class fixes no unit for either.
     */
    private int httpTimeOut = 10;
    private int requestTimeOut = 1200;
    /**
     * A string code like the synthesis mode; the default "0" matches
     * TTSSynthesisConfig.defaultSynthesisAPIType.
     */
    private String synthAPIType = "0";
    /**
     * proxyService, extendParams and feature default to null, unlike the text fields that start as
     * empty strings.
     */
    private String proxyService;
    private String extendParams;
    private String feature;
    /**
     * Only its length reaches toString, and null counts as length 0 there.
     */
    private String synthesisText = "";

    //----- 切换相关 -----
    private Map<String, List<String>> customVoiceNameConvertList = new HashMap<>();
    /**
     * Each map starts empty for every instance; the setters store the caller's map itself, so
     * later edits by the caller show through, and a null argument makes the getter return null.
     */
    private Map<String, List<String>> lastVoiceNameConvertList = new HashMap<>();
    private Map<String, Integer> customSampleRateConvertList = new HashMap<>();
    /**
     * One flag serves both directions: once it is set, canModeNetSwitchEmbed and
     * canModeEmbedSwitchNet both return false.
     */
    private boolean onlineOfflineSwitch = false;
    private int onlineOfflineSwitchErrorCode = 0;
    /** 合成或播放失败时的错误码 */
    private int synthesisAndPlayErrorCode = 0;

    //----- 实际合成使用的值 -----
    private boolean onlineSynMode = true;
    /**
     * Empty until set, so until then toString shows nothing after voiceName->.
     */
    private String actualVoiceName = "";
    private String actualLanguage = "";
    /**
     * The default "pcm" matches TTSSynthesisConfig.DEFAULT_AUDIO_FORMAT.
     */
    private String actualAudioFormat = "pcm";
    private int actualSampleRate = 16000;

    /** 离线引擎版本号，在线合成时为空 */
    private String engineVersion = "";

    //----- 播放设备 -----
    private int audioSource;
    /**
     * audioTrackCallback and audioPreferredDevice are null until set.
     */
    private IAudioTrackCallback audioTrackCallback;
    private AudioDeviceInfo audioPreferredDevice;

    //----- 运行状态 -----
    private volatile boolean stop = false;
    /**
     * isTaskFinish reads stop and finish together.
     */
    private volatile boolean finish = false;
    private volatile boolean playLocalCache = false;
    /**
     * Each flag is volatile on its own; reading two of them is not atomic, so one may change
     * between the two reads.
     */
    private volatile boolean synthesising = false;
    private volatile boolean playing = false;
    private volatile boolean playingBlocked = false;
    private volatile boolean taskStart = false;
    private volatile boolean playStarted = false;
    private volatile boolean synPlayStarted = false;
    /**
     * synthesizer and dataSynthesisListener are not volatile, unlike the run flags above.
     */
    private Synthesizer synthesizer;
    private IDataSynthesisListener dataSynthesisListener;

    //----- 耗时统计 -----
    private long synthesisStartTime;
    /**
     * The timing fields start at 0, and this class does no arithmetic on them.
     */
    private long synthesisFirstPacketTime;
    private long firstPlayTime;

    /**
     * 仅离线模式
     */
    public boolean isOnlyOfflineSynthesis() {
        // A null code, or any code other than "3", returns false.
        return "3".equals(ttsSynthesisMode);
    }

    /**
     * 融合模式：在线优先或离线优先，失败时可在在线与离线之间切换
     */
    public boolean isFuseModeSynthesis() {
        // The codes "1" and "3", and a null mode, are not fuse modes.
        return "0".equals(ttsSynthesisMode) || "2".equals(ttsSynthesisMode);
    }

    /**
     * 融合模式下正在走在线合成
     */
    public boolean isOnlineFuseModeSynthesis() {
        // Example: mode "2" with onlineSynMode true returns true, even though "2" is the
        // offline-first code.
        return isFuseModeSynthesis() && onlineSynMode;
    }

    /**
     * 融合模式下在线合成失败，能否切换到离线合成（只切换一次）
     */
    public boolean canModeNetSwitchEmbed() {
        // Trace: mode "0", onlineSynMode true and no switch yet gives true; after
        // setOnlineOfflineSwitch(true) it gives false.
        return isFuseModeSynthesis() && onlineSynMode && !onlineOfflineSwitch;
    }

    /**
     * 融合模式下离线合成失败，能否切换到在线合成（只切换一次）
     */
    public boolean canModeEmbedSwitchNet() {
        // Trace: mode "2" with onlineSynMode set to false and no switch yet gives true; in mode
        // "1" or "3" it is always false.
        return isFuseModeSynthesis() && !onlineSynMode && !onlineOfflineSwitch;
    }

    /**
     * 任务已被停止或已结束
     */
    public boolean isTaskFinish() {
        // True once either flag is set; clearing one flag does not make it false while the other
        // is still set.
        return stop || finish;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getTtsTaskMode() {
        return ttsTaskMode;
    }

    public void setTtsTaskMode(int ttsTaskMode) {
        this.ttsTaskMode = ttsTaskMode;
    }

    public String getTtsSynthesisMode() {
        return ttsSynthesisMode;
    }

    public void setTtsSynthesisMode(String ttsSynthesisMode) {
        this.ttsSynthesisMode = ttsSynthesisMode;
    }

    public boolean getSaveSynthesisCache() {
        return saveSynthesisCache;
    }

    /**
     * Returns the same value as getSaveSynthesisCache.
     */
    public boolean isSaveSynthesisCache() {
        return saveSynthesisCache;
    }

    public void setSaveSynthesisCache(boolean saveSynthesisCache) {
        this.saveSynthesisCache = saveSynthesisCache;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getFuseNetMode() {
        return fuseNetMode;
    }

    public void setFuseNetMode(int fuseNetMode) {
        this.fuseNetMode = fuseNetMode;
    }

    public int getPcmMinPlayCacheTime() {
        return pcmMinPlayCacheTime;
    }

    public void setPcmMinPlayCacheTime(int pcmMinPlayCacheTime) {
        this.pcmMinPlayCacheTime = pcmMinPlayCacheTime;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * No setter exists, so within this class the value stays at its initial 16.
     */
    public int getBits() {
        return bits;
    }

    public int getHttpTimeOut() {
        return httpTimeOut;
    }

    public void setHttpTimeOut(int httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    public void setRequestTimeOut(int requestTimeOut) {
        this.requestTimeOut = requestTimeOut;
    }

    public String getSynthAPIType() {
        return synthAPIType;
    }

    public void setSynthAPIType(String synthAPIType) {
        this.synthAPIType = synthAPIType;
    }

    public String getProxyService() {
        return proxyService;
    }

    public void setProxyService(String proxyService) {
        this.proxyService = proxyService;
    }

    public String getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(String extendParams) {
        this.extendParams = extendParams;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getSynthesisText() {
        return synthesisText;
    }

    public void setSynthesisText(String synthesisText) {
        this.synthesisText = synthesisText;
    }

    public Map<String, List<String>> getCustomVoiceNameConvertList() {
        return customVoiceNameConvertList;
    }

    /**
     * Stores the given map as it is, with no copy and no null check.
     */
    public void setCustomVoiceNameConvertList(Map<String, List<String>> customVoiceNameConvertList) {
        this.customVoiceNameConvertList = customVoiceNameConvertList;
    }

    public Map<String, List<String>> getLastVoiceNameConvertList() {
        return lastVoiceNameConvertList;
    }

    public void setLastVoiceNameConvertList(Map<String, List<String>> lastVoiceNameConvertList) {
        this.lastVoiceNameConvertList = lastVoiceNameConvertList;
    }

    public Map<String, Integer> getCustomSampleRateConvertList() {
        return customSampleRateConvertList;
    }

    public void setCustomSampleRateConvertList(Map<String, Integer> customSampleRateConvertList) {
        this.customSampleRateConvertList = customSampleRateConvertList;
    }

    public boolean isOnlineOfflineSwitch() {
        return onlineOfflineSwitch;
    }

    /**
     * Returns the same value as isOnlineOfflineSwitch.
     */
    public boolean getOnlineOfflineSwitch() {
        return onlineOfflineSwitch;
    }

    /**
     * Setting true stops any further switching; setting false again lets both can* predicates
     * return true again.
     */
    public void setOnlineOfflineSwitch(boolean onlineOfflineSwitch) {
        this.onlineOfflineSwitch = onlineOfflineSwitch;
    }

    public int getOnlineOfflineSwitchErrorCode() {
        return onlineOfflineSwitchErrorCode;
    }

    public void setOnlineOfflineSwitchErrorCode(int onlineOfflineSwitchErrorCode) {
        this.onlineOfflineSwitchErrorCode = onlineOfflineSwitchErrorCode;
    }

    public int getSynthesisAndPlayErrorCode() {
        return synthesisAndPlayErrorCode;
    }

    public void setSynthesisAndPlayErrorCode(int synthesisAndPlayErrorCode) {
        this.synthesisAndPlayErrorCode = synthesisAndPlayErrorCode;
    }

    public boolean getOnlineSynMode() {
        return onlineSynMode;
    }

    /**
     * Decides which of the two can* predicates can return true, and isOnlineFuseModeSynthesis
     * follows it directly.
     */
    public void setOnlineSynMode(boolean onlineSynMode) {
        this.onlineSynMode = onlineSynMode;
    }

    public String getActualVoiceName() {
        return actualVoiceName;
    }

    public void setActualVoiceName(String actualVoiceName) {
        this.actualVoiceName = actualVoiceName;
    }

    public String getActualLanguage() {
        return actualLanguage;
    }

    public void setActualLanguage(String actualLanguage) {
        this.actualLanguage = actualLanguage;
    }

    public String getActualAudioFormat() {
        return actualAudioFormat;
    }

    public void setActualAudioFormat(String actualAudioFormat) {
        this.actualAudioFormat = actualAudioFormat;
    }

    public int getActualSampleRate() {
        return actualSampleRate;
    }

    public void setActualSampleRate(int actualSampleRate) {
        this.actualSampleRate = actualSampleRate;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public IAudioTrackCallback getAudioTrackCallback() {
        return audioTrackCallback;
    }

    public void setAudioTrackCallback(IAudioTrackCallback audioTrackCallback) {
        this.audioTrackCallback = audioTrackCallback;
    }

    public AudioDeviceInfo getAudioPreferredDevice() {
        return audioPreferredDevice;
    }

    public void setAudioPreferredDevice(AudioDeviceInfo audioPreferredDevice) {
        this.audioPreferredDevice = audioPreferredDevice;
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * Either this or setFinish(true) makes isTaskFinish return true.
     */
    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isPlayLocalCache() {
        return playLocalCache;
    }

    public void setPlayLocalCache(boolean playLocalCache) {
        this.playLocalCache = playLocalCache;
    }

    public boolean isSynthesising() {
        return synthesising;
    }

    public void setSynthesising(boolean synthesising) {
        this.synthesising = synthesising;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlayingBlocked() {
        return playingBlocked;
    }

    public void setPlayingBlocked(boolean playingBlocked) {
        this.playingBlocked = playingBlocked;
    }

    public boolean isTaskStart() {
        return taskStart;
    }

    public void setTaskStart(boolean taskStart) {
        this.taskStart = taskStart;
    }

    public boolean isPlayStarted() {
        return playStarted;
    }

    public void setPlayStarted(boolean playStarted) {
        this.playStarted = playStarted;
    }

    public boolean isSynPlayStarted() {
        return synPlayStarted;
    }

    public void setSynPlayStarted(boolean synPlayStarted) {
        this.synPlayStarted = synPlayStarted;
    }

    public Synthesizer getSynthesizer() {
        return synthesizer;
    }

    public void setSynthesizer(Synthesizer synthesizer) {
        this.synthesizer = synthesizer;
    }

    public IDataSynthesisListener getDataSynthesisListener() {
        return dataSynthesisListener;
    }

    public void setDataSynthesisListener(IDataSynthesisListener dataSynthesisListener) {
        this.dataSynthesisListener = dataSynthesisListener;
    }

    public long getSynthesisStartTime() {
        return synthesisStartTime;
    }

    public void setSynthesisStartTime(long synthesisStartTime) {
        this.synthesisStartTime = synthesisStartTime;
    }

    public long getSynthesisFirstPacketTime() {
        return synthesisFirstPacketTime;
    }

    public void setSynthesisFirstPacketTime(long synthesisFirstPacketTime) {
        this.synthesisFirstPacketTime = synthesisFirstPacketTime;
    }

    public long getFirstPlayTime() {
        return firstPlayTime;
    }

    public void setFirstPlayTime(long firstPlayTime) {
        this.firstPlayTime = firstPlayTime;
    }

    @Override
    public String toString() {
        // Prints requested->actual pairs for the voice and the sample rate, and only the length of
        // the text; the keys, maps and callbacks are left out.
        return "TTSActualSynConfig{sessionId=" + sessionId
                + ", taskMode=" + ttsTaskMode
                + ", synthesisMode=" + ttsSynthesisMode
                + ", online=" + onlineSynMode
                + ", voiceName=" + voiceName + "->" + actualVoiceName
                + ", format=" + actualAudioFormat
                + ", sampleRate=" + sampleRate + "->" + actualSampleRate
                + ", speed=" + speed + ", volume=" + volume
                + ", saveCache=" + saveSynthesisCache
                + ", textLength=" + (synthesisText == null ? 0 : synthesisText.length())
                + "}";
    }
}
