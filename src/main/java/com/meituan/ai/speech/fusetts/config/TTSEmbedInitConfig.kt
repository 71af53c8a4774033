/*
 * Holds the settings for loading the built-in TTS: the model languages, the voice lists, the
 * initial voice, the default language, whether to load native libraries through a dynamic loader,
 * and the retry count for that loading.
 */
package com.meituan.ai.speech.fusetts.config

import androidx.annotation.Keep

/**
 * embed 内置tts 初始化配置
 */
@Keep
class TTSEmbedInitConfig {

    /**
     * tts 模型集合
     */
    var ttsEmbedLoadLanguageList: List<String>? = null

    /**
     * tts 初始化时所需的发音人列表 模型有哪些
     */
    var ttsEmbedLoadVoiceNameList: List<String>? = null

    /**
     * 初始化发音人
     */
    var ttsEmbedInitVoiceName: String = "xiaoyu"

    /**
     * 默认语言
     */
    var  ttsEmbedDefaultLanguage: String = "zh_CN"

    /**
     * 是否使用动态 loader 加载so库
     */
    var isLoadLibraryByDynLoader = false

    /**
     * loadlibrary 重试次数
     */
    var embedSoTryCount = 5

    /**
     * The summary shows only the initial voice and the voice list; languages, loader flag and
     * retry count are left out.
     */
    override fun toString(): String {
        return """
            -----------配置信息-------------------
            初始发音人=$ttsEmbedInitVoiceName
            加载发音人列表=$ttsEmbedLoadVoiceNameList
            -----------END-------------------
        """.trimIndent()
    }
}
