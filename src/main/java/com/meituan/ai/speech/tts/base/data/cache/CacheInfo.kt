/*
 * Holds one synthesis request's parameters and version strings, copied from a TTSActualSynConfig
 * when the object is built. splitCacheKey joins them into the string that CacheInfoManager hashes
 * into a disk cache key, so any change in text, voice, speed, volume, format, rate or either
 * version gives a different cache entry.
 */
package com.meituan.ai.speech.tts.base.data.cache

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig

class CacheInfo(config: TTSActualSynConfig, voiceResourceVersion: String, sdkVersion: String) {
    // 合成文案
    var text: String = ""

    // 音色名称
    var voiceName: String = ""

    // 合成音频格式
    var audioFormat: String = ""

    // 音量
    var volume: Int = 0

    // 采样率
    var sampleRate: Int = 0

    // 语速
    var speed: Int = 0

    // 音色资源版本
    var voiceResourceVersion: String = ""

    // SDK版本信息
    var sdkVersion: String = ""

    /**
     * Values are copied once at construction, so changing the config afterwards does not change
     * this object or its key.
     */
    init {
        this.text = config.synthesisText
        this.voiceName = config.actualVoiceName
        this.speed = config.speed
        this.volume = config.volume
        this.audioFormat = config.actualAudioFormat
        this.sampleRate = config.actualSampleRate
        this.voiceResourceVersion = voiceResourceVersion
        this.sdkVersion = sdkVersion
    }

    override fun toString(): String {
        return ("CacheInfo [text=" + this.text + ", voiceName=" + this.voiceName
                + ", speed=" + this.speed + ", volume=" + this.volume
                + ", audioFormat=" + this.audioFormat + ", sampleRate=" + this.sampleRate
                + ", sdkVersion=" + this.sdkVersion + ", voiceResourceVersion="
                + this.voiceResourceVersion + "]")
    }

    /**
     * 拼接Key
     */
    fun splitCacheKey(): String {
        // Fields are joined in a fixed order with underscores; for example text "hi", voice "v",
        // speed 50, volume 60, format "pcm", rate 16000, versions "r" and "s" give
        // "android_tts_cache_hi_v_50_60_pcm_16000_r_s".
        return ("android_tts_cache_" + this.text + "_"
                + this.voiceName + "_" + this.speed + "_" + this.volume + "_"
                + this.audioFormat + "_" + this.sampleRate + "_"
                + this.voiceResourceVersion + "_" + this.sdkVersion)
    }
}
