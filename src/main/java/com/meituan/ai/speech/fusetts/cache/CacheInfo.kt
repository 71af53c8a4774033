/*
 * Captures the text, voice, speed, volume, format, sample rate, voice resource version and SDK
 * version of one synthesis request at construction. It flattens them into a single cache name
 * string, from which a cache key is derived.
 */
package com.meituan.ai.speech.fusetts.cache

import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig

internal class CacheInfo(config: ActualSynthesisConfig, voiceResourceVersion: String, sdkVersion: String) {
    var text: String = ""
    var voiceName: String = ""
    var speed: Int = 0
    var volume: Int = 0
    var audioFormat: String = ""
    var sampleRate: Int = 0
    var voiceResourceVersion: String = ""
    var sdkVersion: String = ""

    init {
        text = config.text
        voiceName = config.voiceName
        speed = config.speechRate
        volume = config.volume
        audioFormat = config.audioFormat
        sampleRate = config.sampleRate
        this.voiceResourceVersion = voiceResourceVersion
        this.sdkVersion = sdkVersion
    }

    override fun toString(): String {
        return "CacheInfo [text=" + text + ", voiceName=" + voiceName + ", speed=" + speed + ", volume=" + volume +
            ", audioFormat=" + audioFormat + ", sampleRate=" + sampleRate + ", sdkVersion=" + sdkVersion +
            ", voiceResourceVersion=" + voiceResourceVersion + "]"
    }

    /**
     * Fields are joined with underscores in a fixed order, so changing any parameter or either
     * version gives a different name. For example, text "hi", voice "v", speed 50, volume 50,
     * format "pcm", rate 16000 and versions "1" and "2" give
     * "android_tts_cache_hi_v_50_50_pcm_16000_1_2".
     */
    fun buildCacheName(): String {
        return "android_tts_cache_${text}_${voiceName}_${speed}_${volume}_${audioFormat}_${sampleRate}_${voiceResourceVersion}_${sdkVersion}"
    }
}
