package com.meituan.ai.speech.fusetts.synthesis

import android.media.AudioDeviceInfo
import android.os.SystemClock
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.constant.TTSSettings
import com.meituan.ai.speech.fusetts.player.tracker.IAudioTrackCallback
import com.meituan.ai.speech.fusetts.synthesis.synthesizer.Synthesizer

/**
 * 实际合成配置类
 * 封装了TTS合成过程中的所有配置信息和状态
 *
 * @property running 是否正在运行
 * @property finished 是否已完成
 * @property retryCount 重试次数
 * @property pitch 音调
 * @property interrupted 是否被中断
 * @property trackCallback 音频播放回调
 * @property audioDevice 音频设备
 * @property synthesizer 合成器实例
 * @property synthesisListener 合成监听器
 * @property synthesizing 是否正在合成
 * @property stopped 是否已停止
 * @property completed 是否已完成
 * @property prefetching 是否正在预加载
 * @property aborted 是否已中止
 * @property flushed 是否已刷新
 * @property cancelled 是否已取消
 * @property cacheEnabled 是否启用缓存
 * @property channelCount 声道数
 * @property speed 语速
 * @property customVoice 自定义语音
 * @property sessionId 会话ID
 * @property audioSource 音频源
 * @property text 待合成文本
 * @property appKey 应用密钥标识
 * @property appSecret 应用密钥
 * @property voiceName 发音人名称
 * @property voiceCode 发音人代码
 * @property language 语言
 * @property locale 区域
 * @property extra 额外信息
 * @property speechRate 语速
 * @property volume 音量
 * @property audioFormat 音频格式
 * @property sampleRate 采样率
 * @property outputSampleRate 输出采样率
 * @property bitDepth 位深度
 * @property pcmMinPlayCacheTime PCM最小播放缓存时间（毫秒）
 * @property requestTimeout 请求超时时间
 * @property retryInterval 重试间隔
 * @property headers 请求头
 * @property extraHeaders 额外请求头
 * @property intOptions 整数类型选项
 * @property synthesisMode 合成模式
 * @property online 是否在线合成
 * @property protocol 协议类型
 * @property startTime 开始时间
 * @property firstPacketTime 首包时间
 * @property endTime 结束时间
 */
class ActualSynthesisConfig {
    // ==================== 状态标记 ====================

    var running: Boolean = false
    /**
     * Neither this flag nor running is read by isTerminated, which looks only at synthesizing and
     * stopped.
     */
    var finished: Boolean = false
    var retryCount: Int = 0
    /**
     * Defaults to 0, while speechRate and volume start at 50.
     */
    var pitch: Int = 0
    var interrupted: Boolean = false
    var trackCallback: IAudioTrackCallback? = null
    /**
     * Stays null unless a caller assigns a device.
     */
    var audioDevice: AudioDeviceInfo? = null

    // ==================== 合成器相关 ====================

    var synthesizer: Synthesizer? = null
    var synthesisListener: IDataSynthesisListener? = null

    // ==================== 合成状态 ====================

    /**
     * 是否正在合成
     */
    var synthesizing: Boolean = false

    /**
     * 是否已停止
     */
    var stopped: Boolean = false

    /**
     * 是否已完成
     */
    var completed: Boolean = false

    /**
     * 是否正在预加载
     */
    var prefetching: Boolean = false

    /**
     * 是否已中止
     */
    var aborted: Boolean = false

    /**
     * 是否已刷新
     */
    var flushed: Boolean = false

    /**
     * 是否已取消
     */
    var cancelled: Boolean = false

    // ==================== 基础配置 ====================

    /**
     * 会话ID（用于唯一标识一次合成请求）
     */
    var sessionId: String = ""

    /**
     * 是否启用缓存
     */
    var cacheEnabled: Boolean = false

    /**
     * 声道数
     */
    var channelCount: Int = 0

    /**
     * 语速
     */
    var speed: Int = 0

    /**
     * 自定义语音标识
     */
    var customVoice: String? = null

    /**
     * 音频源
     */
    var audioSource: Int = TTSSynthesisConfig.defaultAudioSource

    // ==================== 合成内容 ====================

    /**
     * 待合成的文本内容
     */
    var text: String = ""

    /**
     * 应用密钥标识
     */
    var appKey: String = ""

    /**
     * 应用密钥
     */
    var appSecret: String = ""

    /**
     * 发音人名称
     */
    var voiceName: String = TTSSynthesisConfig.defaultVoiceName

    /**
     * 发音人代码
     */
    var voiceCode: String = TTSSynthesisConfig.defaultVoiceName

    /**
     * 语言
     */
    var language: String = TTSSynthesisConfig.defaultLanguage

    /**
     * 区域
     */
    var locale: String = TTSSynthesisConfig.defaultLanguage

    /**
     * 额外扩展信息
     */
    var extra: String = ""

    // ==================== 音频参数 ====================

    /**
     * 语速
     */
    var speechRate: Int = 50

    /**
     * 音量
     */
    var volume: Int = 50

    /**
     * 音频格式
     */
    var audioFormat: String = "pcm"

    /**
     * 采样率（Hz）
     */
    var sampleRate: Int = 16000

    /**
     * 输出采样率（Hz）
     */
    var outputSampleRate: Int = 16000

    /**
     * 位深度（bit）
     */
    val bitDepth: Int = 16

    /**
     * PCM最小播放缓存时间（毫秒）
     * 达到此缓存时间后才开始播放
     */
    var pcmMinPlayCacheTime: Int = 500

    // ==================== 网络配置 ====================

    /**
     * 请求超时时间
     */
    var requestTimeout: Int = 1200

    /**
     * 重试间隔
     */
    var retryInterval: Int = 10

    /**
     * 请求头
     */
    var headers: Map<String, List<String>> = HashMap()

    /**
     * 额外请求头
     */
    var extraHeaders: Map<String, List<String>> = HashMap()

    // ==================== 其他配置 ====================

    /**
     * 整数类型选项
     */
    var intOptions: Map<String, Int> = HashMap()

    /**
     * 合成模式
     */
    var synthesisMode: String = TTSSynthesisConfig.defaultSynthesisMode
        set(value) {
            // The check runs before the assignment, so a rejected mode leaves the previous value
            // in place. The initial default is stored directly and never passes through this
            // check.
            if (!TTSSettings.checkSynthesisMode(value)) {
                // Callers get an unchecked exception instead of a fallback to the default mode.
                throw RuntimeException("只支持限定的模式")
            }
            field = value
        }

    /**
     * 是否在线合成
     */
    var online: Boolean = true

    /**
     * 协议类型
     */
    var protocol: String = TTSSynthesisConfig.defaultSynthesisAPIType

    // ==================== 时间统计 ====================

    /**
     * 开始时间（ elapsedRealtime）
     */
    var startTime: Long = SystemClock.elapsedRealtime()

    /**
     * 首包时间（ elapsedRealtime）
     */
    var firstPacketTime: Long = startTime

    /**
     * 结束时间（ elapsedRealtime）
     */
    var endTime: Long = startTime

    // ==================== 工具属性 ====================

    /**
     * 是否为离线合成
     */
    val isOfflineSynthesis: Boolean
        get() = !online && "2" == synthesisMode

    /**
     * 是否为在线合成
     */
    val isOnlineSynthesis: Boolean
        get() = online && "0" == synthesisMode

    /**
     * 是否为流式合成模式
     */
    val isStreamingMode: Boolean
        get() = "0" == synthesisMode ||
                "2" == synthesisMode

    /**
     * 是否仅为模式 "0"
     */
    val isStreamingOnly: Boolean
        get() = "0" == synthesisMode

    /**
     * 是否为预取模式
     */
    val isPrefetchMode: Boolean
        get() = "3" == synthesisMode

    /**
     * 检查任务是否已停止
     */
    val isTerminated: Boolean
        get() = synthesizing || stopped

    /**
     * 转换为字符串表示（用于日志输出）
     */
    override fun toString(): String {
        // trimIndent strips the whitespace shared by all lines of the template. Only the listed
        // fields are printed. appSecret, headers, extra and the timestamps are left out, while
        // text and appKey appear in full.
        return """
            -----------实际合成的配置信息-----------
            appKey=$appKey
            sessionId=$sessionId
            文本=$text
            合成方式=${if (online) "在线" else "离线"} 合成模式=$synthesisMode
            发音人=$voiceName language=$language
            语速=$speechRate 音量=$volume
            采样率=$sampleRate 位宽=${bitDepth}
            合成语音格式=$audioFormat 请求超时时间=$requestTimeout
            是否缓存=$cacheEnabled audioSource=${audioSource}
            AudioFormat=${audioFormat} pcmMinPlayCacheTime=${pcmMinPlayCacheTime}
            自定义音色=${customVoice}
            -----------END-------------------
        """.trimIndent()
    }
}
