/*
 * Holds the start-up settings for the built-in voices: languages, voice names, default language,
 * loader flag and cache size, where cache size is range-checked on assignment.
 */
package com.meituan.ai.speech.fusetts.config

import androidx.annotation.Keep

@Keep
class TTSInitConfig {
    var languageList: List<String>? = null
    var offlineVoiceNameList: List<String>? = null
    var defaultLanguage:String = ""
    var shouldUseDyLoader: Boolean = false

    /**
     * 内置音色的缓存大小，默认100
     */
    var cacheMaxSize:Int = 100

    set(value) {
        // Inclusive range check: 50 and 500 pass, 49 or 501 throws. The initializer's 100 writes
        // the field directly, so it never goes through this check.
        if(value < 50 || value > 500)throw RuntimeException("缓存区大小不可过大或过小")
        field = value
    }
    /**
     * 默认发音人,（必须是内置发音人）
     */
    var defaultOfflineVoiceName: String = "xiaoyu"



    override fun toString(): String {
        return """
            -----------配置信息-------------------
            合成缓存区大小=$cacheMaxSize
            初始发音人=$defaultOfflineVoiceName
            加载发音人列表=$offlineVoiceNameList
            -----------END-------------------
        """.trimIndent()
    }
}
