/*
 * Holds the caller-facing TTS options: keys, mode codes, voice, audio format, timeouts, fallback
 * maps and playback device. Each instance takes its starting values from the public static
 * defaults, several of which are non-final, and from private per-field initializers. All of its
 * logic is in a few small checks: isInit needs both keys, isOfflineFirst, isOfflineSynthesis and
 * isOnlineSynthesis match the synthMode code, and getRequestTimeOutValue chooses between the
 * switch timeout and the 1200 default. Everything else is unchecked getters and setters.
 */
package com.meituan.ai.speech.tts.base.config;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.fusetts.player.tracker.IAudioTrackCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * tts 合成配置参数类，以下为sdk端运行参数，与服务端无关。
 * Defaults are copied into each instance at construction, so changing a default affects only
 * configs created afterwards.
 */
@Keep
public class TTSSynthesisConfig {
    /**
     * Modes are compared with equals, so any value other than "1", "2" or "3" makes all three mode
     * predicates false.
     */
    public static String defaultSynthesisMode = "0"; //默认在线优先模式
    public static String defaultSynthesisAPIType = "0";
    public static String defaultVoiceName = "xiaoyu";
    public static String defaultLanguage = "zh_CN";
    /**
     * The speed, volume, sample rate and format defaults are final, unlike the mode, API type,
     * voice, language and audio source defaults.
     */
    public static final int DEFAULT_SPEED = 50;
    public static final int DEFAULT_VOLUME = 50;
    public static final int DEFAULT_SAMPLE_RATE = 16000;
    public static final String DEFAULT_AUDIO_FORMAT = "pcm";
    /**
     * An AudioManager stream type constant, copied into audioSource of each new instance.
     */
    public static int defaultAudioSource = AudioManager.STREAM_MUSIC;
    /**
     * getRequestTimeOutValue returns this whenever the switch timeout is 0.
     */
    private static final int DEFAULT_REQUEST_TIME_OUT_VALUE = 1200;
    /**
     * Both keys start empty, so a new config fails isInit until both are set.
     */
    private String appKey = "";
    private String secretKey = "";
    /** 合成模式："0" 在线优先，没网时降级到离线合成；"1" 仅在线；"2" 离线优先；"3" 仅离线 */
    private String synthMode = defaultSynthesisMode;
    /** 是否使用缓存机制 */
    private boolean enableAudioCache = false;
    /**
     * Default "0"; the proxyService field comment ties the value "2" to the extension service.
     */
    private String synthAPIType = defaultSynthesisAPIType;
    /** 音色名 */
    private String voiceName = defaultVoiceName;
    private String language = defaultLanguage;
    private int speed = DEFAULT_SPEED;
    private int volume = DEFAULT_VOLUME;
    /**
     * Default 16000, the same as the sampleRate default in TTSActualSynConfig.
     */
    private int sampleRate = DEFAULT_SAMPLE_RATE;
    private String outputAudioFormat = DEFAULT_AUDIO_FORMAT;
    /**
     * null, not empty, by default.
     */
    private String feature = null;
    /**
     * Default 10; this is separate from the switch timeout that getRequestTimeOutValue reads.
     */
    private int timeoutIntervalForTTSRequest = 10;
    /** 用于在离线失败时fall back回线上的网络请求的超时时长 */
    private int timeoutIntervalForSwitchInPreOnlineMode = 0;
    /** 网络类型设置值 */
    private int networkConnectionOptionForSwitchInPreOnlineMode = 0;
    /** 播放端当前已经播放的时间加上缓存待播放的数据时长 */
    private int minBufferIntervalForPlayer = 500;
    /** 在国际化语种网络请求失败时用于选择不同的音色来切换请求 */
    private Map<String, List<String>> priorityVoiceNameMapForSwitchInPreOnlineMode = new HashMap<>();
    /**
     * Each map is new for every instance; the setters replace it with the caller's own map without
     * copying, and they accept null.
     */
    private Map<String, List<String>> fallbackVoiceNameMapForSwitchInPreOnlineMode = new HashMap<>();
    private Map<String, Integer> sampleRateMapForSwitchInPreOnlineMode = new HashMap<>();
    /** 是否强制所有交互背景音提高音量 */
    private boolean enableExtraVolume = false;
    /** 任务类型：0 合成并播放；1 仅合成 */
    private int taskType = 0;
    /** 扩展服务（synthAPIType 为 "2" 时使用） */
    private String proxyService = null;
    /** 扩展服务的扩展参数 */
    private String extendParams = null;
    /** 自定义音频播放回调，transient 使序列化时跳过 */
    private transient IAudioTrackCallback audioTrackCallback = null;
    /** 用户自定义的audioSource */
    private int audioSource = defaultAudioSource;
    /**
     * null by default; nothing here checks the device.
     */
    private AudioDeviceInfo audioPreferredDevice = null;

    /**
     * 获取请求超时时间：any nonzero override is returned as is; otherwise the 1200 default applies.
     */
    public int getRequestTimeOutValue() {
        // Example: 0 returns 1200, 3000 returns 3000, and a negative value such as -1 is also
        // returned unchanged.
        if (timeoutIntervalForSwitchInPreOnlineMode != 0) {
            return timeoutIntervalForSwitchInPreOnlineMode;
        }
        return DEFAULT_REQUEST_TIME_OUT_VALUE;
    }

    /**
     * Both appKey and secretKey must be non-empty for the config to count as initialized.
     */
    public boolean isInit() {
        // TextUtils.isEmpty treats null and "" alike, so appKey "k" with a null secretKey gives
        // false.
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(secretKey);
    }

    /** synthMode is a string code: "2" 离线优先 */
    public boolean isOfflineFirst() {
        // A null synthMode returns false instead of throwing, because the literal is the receiver
        // of equals.
        return "2".equals(synthMode);
    }

    /** "3" 仅离线 */
    public boolean isOfflineSynthesis() {
        return "3".equals(synthMode);
    }

    /** "1" 仅在线 */
    public boolean isOnlineSynthesis() {
        // Mode "0", the default, matches none of the three mode checks.
        return "1".equals(synthMode);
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
        // An empty or null key makes isInit false again.
        this.secretKey = secretKey;
    }

    public String getSynthMode() {
        return synthMode;
    }

    public void setSynthMode(String synthMode) {
        // The code is not checked; a value outside "0" to "3" is accepted, and the predicates
        // treat it as none of their modes.
        this.synthMode = synthMode;
    }

    public boolean getEnableAudioCache() {
        return enableAudioCache;
    }

    public void setEnableAudioCache(boolean enableAudioCache) {
        this.enableAudioCache = enableAudioCache;
    }

    public String getSynthAPIType() {
        return synthAPIType;
    }

    public void setSynthAPIType(String synthAPIType) {
        this.synthAPIType = synthAPIType;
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

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getOutputAudioFormat() {
        return outputAudioFormat;
    }

    public void setOutputAudioFormat(String outputAudioFormat) {
        this.outputAudioFormat = outputAudioFormat;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getTimeoutIntervalForTTSRequest() {
        return timeoutIntervalForTTSRequest;
    }

    public void setTimeoutIntervalForTTSRequest(int timeoutIntervalForTTSRequest) {
        this.timeoutIntervalForTTSRequest = timeoutIntervalForTTSRequest;
    }

    public int getTimeoutIntervalForSwitchInPreOnlineMode() {
        return timeoutIntervalForSwitchInPreOnlineMode;
    }

    public void setTimeoutIntervalForSwitchInPreOnlineMode(int timeoutIntervalForSwitchInPreOnlineMode) {
        // Setting 0 makes getRequestTimeOutValue return 1200 again.
        this.timeoutIntervalForSwitchInPreOnlineMode = timeoutIntervalForSwitchInPreOnlineMode;
    }

    public int getNetworkConnectionOptionForSwitchInPreOnlineMode() {
        return networkConnectionOptionForSwitchInPreOnlineMode;
    }

    public void setNetworkConnectionOptionForSwitchInPreOnlineMode(int networkConnectionOptionForSwitchInPreOnlineMode) {
        this.networkConnectionOptionForSwitchInPreOnlineMode = networkConnectionOptionForSwitchInPreOnlineMode;
    }

    public int getMinBufferIntervalForPlayer() {
        return minBufferIntervalForPlayer;
    }

    public void setMinBufferIntervalForPlayer(int minBufferIntervalForPlayer) {
        this.minBufferIntervalForPlayer = minBufferIntervalForPlayer;
    }

    public Map<String, List<String>> getPriorityVoiceNameMapForSwitchInPreOnlineMode() {
        return priorityVoiceNameMapForSwitchInPreOnlineMode;
    }

    public void setPriorityVoiceNameMapForSwitchInPreOnlineMode(Map<String, List<String>> priorityVoiceNameMapForSwitchInPreOnlineMode) {
        this.priorityVoiceNameMapForSwitchInPreOnlineMode = priorityVoiceNameMapForSwitchInPreOnlineMode;
    }

    public Map<String, List<String>> getFallbackVoiceNameMapForSwitchInPreOnlineMode() {
        return fallbackVoiceNameMapForSwitchInPreOnlineMode;
    }

    public void setFallbackVoiceNameMapForSwitchInPreOnlineMode(Map<String, List<String>> fallbackVoiceNameMapForSwitchInPreOnlineMode) {
        this.fallbackVoiceNameMapForSwitchInPreOnlineMode = fallbackVoiceNameMapForSwitchInPreOnlineMode;
    }

    public Map<String, Integer> getSampleRateMapForSwitchInPreOnlineMode() {
        return sampleRateMapForSwitchInPreOnlineMode;
    }

    public void setSampleRateMapForSwitchInPreOnlineMode(Map<String, Integer> sampleRateMapForSwitchInPreOnlineMode) {
        this.sampleRateMapForSwitchInPreOnlineMode = sampleRateMapForSwitchInPreOnlineMode;
    }

    public boolean getEnableExtraVolume() {
        return enableExtraVolume;
    }

    public void setEnableExtraVolume(boolean enableExtraVolume) {
        this.enableExtraVolume = enableExtraVolume;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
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

    public IAudioTrackCallback getAudioTrackCallback() {
        return audioTrackCallback;
    }

    public void setAudioTrackCallback(IAudioTrackCallback audioTrackCallback) {
        this.audioTrackCallback = audioTrackCallback;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        // Replaces the defaultAudioSource value copied in at construction.
        this.audioSource = audioSource;
    }

    public AudioDeviceInfo getAudioPreferredDevice() {
        return audioPreferredDevice;
    }

    public void setAudioPreferredDevice(AudioDeviceInfo audioPreferredDevice) {
        this.audioPreferredDevice = audioPreferredDevice;
    }

    @Override
    public String toString() {
        // Prints only voice, language, mode, rate, format, cache, volume and speed; the keys,
        // timeouts, maps and callback are left out.
        return "TTSSynthesisConfig{voiceName=" + voiceName + ", language=" + language
                + ", synthMode=" + synthMode + ", sampleRate=" + sampleRate + ", format=" + outputAudioFormat
                + ", cache=" + enableAudioCache + ", volume=" + volume + ", speed=" + speed + "}";
    }
}
