/*
 * Gathers the TTS option values callers pass: the default voice and language, plus groups of
 * string or integer constants for synthesis mode, task mode, output format, sample rate, network
 * mode and API type. Each group sits in the companion of a source-retained annotation class, so
 * the annotation exists only at compile time while its constants stay reachable as
 * TTSSettings.Group.NAME. Only the synthesis modes are validated here, through checkSynthesisMode.
 */
package com.meituan.ai.speech.fusetts.constant

import androidx.annotation.Keep

@Keep
object TTSSettings {

    const val defaultVoiceName = "xiaoyu"

    const val defaultLanguage = "zh_CN" //  默认语言

    /**
     * SOURCE retention drops the annotation from compiled classes, leaving only the companion
     * constants; modes are strings "0" to "3", with online and offline each having a pre-synthesis
     * variant.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SynthesisMode {
        companion object {
            /**
             * 在线预合成模式
             */
            const val TTS_SYNTHESIS_MODE_PRE_ONLINE: String = "0"

            /**
             * 在线普通模式
             */
            const val TTS_SYNTHESIS_MODE_ONLINE: String = "1"

            /**
             * 离线预合成模式
             */
            const val TTS_SYNTHESIS_MODE_PRE_OFFLINE: String = "2"

            /**
             * 离线普通模式
             */
            const val TTS_SYNTHESIS_MODE_OFFLINE: String = "3"
        }
    }

    /**
     * Task modes are integers, with 0 meaning synthesize and play, and 1 meaning synthesize only.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TaskMode {
        companion object {

            /**
             * 合成并播放
             */
            const val TTS_TASK_SYNTHESIS_AND_PLAY: Int = 0

            /**
             * 只合成
             */
            const val TTS_TASK_ONLY_SYNTHESIS: Int = 1
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class OutputAudioFormat {
        companion object {

            // mp3编码
            const val OUTPUT_AUDIO_FORMAT_MP3: String = "mp3"

            // PCM格式
            const val OUTPUT_AUDIO_FORMAT_PCM: String = "pcm"

        }
    }

    /**
     * Rates are in Hz; nothing in this object checks a value against this list.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SampleRate {
        companion object {

            // 8000hz
            const val SAMPLE_RATE_8000: Int = 8000

            // 16000Hz
            const val SAMPLE_RATE_16000: Int = 16000

            // 24000Hz
            const val SAMPLE_RATE_24000: Int = 24000

            // 32000Hz
            const val SAMPLE_RATE_32000: Int = 32000

            // 48000Hz
            const val SAMPLE_RATE_48000: Int = 48000
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class FuseNetMode {
        companion object {

            /**
             * 高速网络模式
             */
            const val FUSE_NET_MODE_HIGH_SPEED_NETWORK: Int = 0

            /**
             * 高速网络WIFI模式
             */
            const val FUSE_NET_MODE_HIGH_SPEED_NETWORK_WIFI: Int = 1

            /**
             * 普通网络模式
             */
            const val FUSE_NET_MODE_NORMAL_NETWORK: Int = 2
        }
    }

    /**
     * API types reuse the strings "0" to "3", the same values as SynthesisMode, so a value alone
     * does not tell which group it came from.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SynthesisAPIType {
        companion object {

            /**
             * 默认接口
             */
            const val TTS_SYNTHESIS_API_TYPE_DEFAULT: String = "0"

            /**
             * 新接口类型
             */
            const val TTS_SYNTHESIS_API_TYPE_NEW_API: String = "1"

            /**
             * 代理模式接口
             */
            const val TTS_SYNTHESIS_API_TYPE_PROXY: String = "2"

            /**
             * 分段请求接口
             */
            const val TTS_SYNTHESIS_API_TYPE_SEGMENT: String = "3"
        }
    }

    /**
     * Returns true only for the four SynthesisMode strings by exact equality, so "1" passes while
     * "4" or " 1" fails.
     */
    internal fun checkSynthesisMode(synthesisMode: String): Boolean {
        return synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_ONLINE ||
                synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_OFFLINE ||
                synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_PRE_ONLINE ||
                synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_PRE_OFFLINE
    }

}
