/*
 * Level-gated logging: d prints only when the level is exactly LEVEL_DEBUG, e prints at any level
 * above LEVEL_NONE, and tags are wrapped in brackets.
 */
package com.meituan.ai.speech.tts.log

import android.util.Log

import androidx.annotation.Keep

/**
 * 灵犀TTS相关日志打印输出类。
 */
@Keep
object SPLog {
    /**
     * 不输出日志。
     */
    const val LEVEL_NONE = 0

    /**
     * 输出Error级别及以上日志。
     */
    const val LEVEL_ERROR = 1

    /**
     * 输出Warn级别及以上日志。
     */
    const val LEVEL_WARN = 2

    /**
     * 输出Debug级别及以上日志。
     */
    const val LEVEL_DEBUG = 3

    /**
     * 设置日志级别，目前有四种，详情可查看 [LEVEL_NONE]
     * [LEVEL_ERROR]
     * [LEVEL_WARN]
     * [LEVEL_DEBUG]
     */
    fun setLogLevel(level: Int) {
        // Out-of-range input such as 5 or -1 turns logging off instead of clamping to the nearest
        // level.
        currentLevel = if (level in 0..LEVEL_DEBUG) level else LEVEL_NONE
    }

    var currentLevel = LEVEL_NONE

    fun d(tag: String, content: String) {
        if (currentLevel == LEVEL_DEBUG) {
            Log.d("[$tag]", content)
        }
    }

    fun e(tag: String, content: String) {
        if (currentLevel > LEVEL_NONE) {
            Log.e("[$tag]", content)
        }
    }
}
