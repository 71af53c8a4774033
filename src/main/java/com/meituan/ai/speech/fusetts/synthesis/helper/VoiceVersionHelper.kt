/*
 * Looks up a voice's version in DDResourceManager. It returns "noVersion" for an unknown voice and
 * an empty string for a known voice that has no version.
 */
package com.meituan.ai.speech.fusetts.synthesis.helper

import com.meituan.ai.speech.fusetts.embed.dddresource.DDResourceManager

object VoiceVersionHelper {

    // 发音人名称格式：小写字母、数字和下划线
    const val VOICE_NAME_PATTERN = "^[_a-z0-9]+\$"

    fun getVoiceVersion(voiceName: String): String {
        return if (DDResourceManager.isVoiceNameExit(voiceName)) {
            DDResourceManager.getVoiceVersion(voiceName) ?: ""
        } else {
            "noVersion"
        }
    }

}
