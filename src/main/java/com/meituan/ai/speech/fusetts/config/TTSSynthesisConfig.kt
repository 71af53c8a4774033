/*
 * Holds the client-side synthesis settings, mostly filled from the companion's defaults when an
 * instance is made. The mode is stored as a string code, and the `is…` properties and the
 * description compare against that code. `getRequestTimeOutValue` picks the fallback request
 * timeout from the override and network option fields. `isInit` reports whether both credentials
 * are set.
 */
package com.meituan.ai.speech.fusetts.config

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.text.TextUtils
import androidx.annotation.Keep
import com.meituan.ai.speech.fusetts.player.tracker.IAudioTrackCallback

/**
 * 新版tts初始化配置
 *tts 合成配置参数类，以下为sdk端运行参数，与服务端无关
 */
@Keep
class TTSSynthesisConfig {
    var appKey: String = ""
    var secretKey: String = ""

    /**
     * 合成模式：
     *  0 在线模式优先，没网时降级到离线合成；
     *  1 在线模式；
     *  2  离线模式优先，没有离线能力或模型时从线上合成；(失败后有兜底合成能力)
     *  3 离线模式；
     */
    var synthMode = defaultSynthesisMode

    /**
     * 是否使用缓存机制
     */
    var enableAudioCache = false

    var synthAPIType = defaultSynthesisAPIType

    // 音色名
    var voiceName: String = defaultVoiceName

    var language: String = defaultLanguage

    var speed: Int = defaultSpeed

    var volume: Int = defaultVolume

    var sampleRate: Int = defaultSampleRate

    var outputAudioFormat: String = defaultAudioFormat

    var feature: String? = null

    /**
     * `getRequestTimeOutValue` does not read this field; it reads only the override and network
     * option below.
     */
    var timeoutIntervalForTTSRequest = 10


    /**
     * 用于在离线失败时fall back回线上的网络请求的超时时长
     */
    var timeoutIntervalForSwitchInPreOnlineMode:Int = 0
    //网络类型设置值
    var networkConnectionOptionForSwitchInPreOnlineMode:Int = 0
    //播放端当前已经播放的时间加上缓存待播放的数据时长
    var minBufferIntervalForPlayer:Int = 500
    //在国际化语种网络请求失败时用于选择不同的音色来切换请求
    var priorityVoiceNameMapForSwitchInPreOnlineMode:Map<String, List<String>> = HashMap()
    var fallbackVoiceNameMapForSwitchInPreOnlineMode:Map<String, List<String>> = HashMap()
    var sampleRateMapForSwitchInPreOnlineMode:Map<String, Int> = HashMap()
    //是否强制所有交互背景音提高音量
    var enableExtraVolume:Boolean = false

    var taskType = 0


    /**
     * Marks the backing field transient, so serializers that follow Java's transient rule skip the
     * callback.
     */
    @Transient
    var audioTrackCallback:IAudioTrackCallback? = null
    /**
     * 用户自定义的audioSource
     */
    var audioSource: Int = defaultAudioSource
    var audioPreferredDevice:AudioDeviceInfo? = null

    /**
     *
     * 获取请求超时时间
     */
    fun getRequestTimeOutValue():Int{
        // Any nonzero override is returned as is; otherwise network option 2 gets 4000, else the 1200 default applies.
        if(timeoutIntervalForSwitchInPreOnlineMode != 0)
            return timeoutIntervalForSwitchInPreOnlineMode
        if(networkConnectionOptionForSwitchInPreOnlineMode == 2)
            return 4000
        return DEFAULT_REQUEST_TIME_OUT_VALUE
    }

    fun isInit():Boolean{
        // Only the two credentials are checked; an empty or blank string in either one makes this
        // false.
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(secretKey)
    }

    /**
     * Mode "0" (online first) makes all three flags false, so callers must treat "all false" as
     * that mode.
     */
    val isOfflineFirst:Boolean get() = synthMode == "2"
    val isOfflineSynthesis:Boolean get() = synthMode == "3"
    val isOnlineSynthesis:Boolean get() = synthMode == "1"

    /**
     * Unknown codes get a description instead of an exception, so `toString` never fails on a bad
     * mode.
     */
    private fun getSynthModeDesc():String{
        if ("1" == synthMode)
            return "仅在线模式"
        else if ("3" == synthMode)
            return "仅离线模式"
        if ("0" == synthMode)
            return "在线优先模式"
        if ("2" == synthMode)
            return "离线优先模式"
        return "模式错误"
    }

    override fun toString(): String {
        return """
            -----------配置信息-----------
            发音人=$voiceName language=$language
            合成模式=${getSynthModeDesc()}
            采样率=$sampleRate 网络模式=$networkConnectionOptionForSwitchInPreOnlineMode  是否缓存=$enableAudioCache
            请求超时时间=$timeoutIntervalForSwitchInPreOnlineMode 播放缓冲区时长=$minBufferIntervalForPlayer 音量=$volume 语速=$speed
            -----------END-----------
            
        """.trimIndent()
    }

    companion object{
        /**
         * These are mutable, and instance properties copy them at construction, so changing a
         * default affects only configs created after the change.
         */
        var defaultSynthesisMode:String = "0" //默认在线优先模式
        var defaultSynthesisAPIType:String = "0"

        var defaultVoiceName:String = "xiaoyu"
        var defaultLanguage:String = "zh_CN"

        //--------------公用参数------------
        const val defaultSpeed = 50
        const val defaultVolume = 50
        const val defaultSampleRate = 16000
        const val defaultHalfToneOfVoice = 0.0
        const val defaultAudioFormat = "pcm"
        const val defaultBits = 16//合成语音的位数
        var defaultAudioSource: Int = AudioManager.STREAM_MUSIC


        /**
         * The timeout used when there is no override and the network option is not 2.
         */
        private const val DEFAULT_REQUEST_TIME_OUT_VALUE = 1200
    }

}
