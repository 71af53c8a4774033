/*
 * Validates synthesis input before a request is built. It returns 0 on success or one of the
 * negative codes below, so callers compare the result against these constants and no exception is
 * thrown.
 */
package com.meituan.ai.speech.fusetts.helper

import android.text.TextUtils
import com.meituan.ai.speech.tts.base.log.LocalLogger

object ConfigHelper {
    const val TEXT_IS_EMPTY = -1

    const val TEXT_IS_TOO_LONG = -2

    const val VOICE_NAME_EMPTY = -13

    const val SYNTHESIS_TEXT_LENGTH_MAX = 600


    /**
     * 文本检查 为 空 或者 超过600字
     * @param synText 要合成的文本
     * @return 0 检查通过  -1 文本为空 -2 文本超过600字
     */
    fun checkSynthText(synText : String) : Int{
        if(TextUtils.isEmpty(synText) || TextUtils.isEmpty(synText.trim())){
            return TEXT_IS_EMPTY
        }

        var textByteLength = synText.length
        LocalLogger.d("ConfigHelper","checkSynText." + "length=" + synText.length + "， textByteLength=" + textByteLength)

        // Length counts UTF-16 chars, not bytes. Text of 600 chars returns 0 and text of 601
        // returns TEXT_IS_TOO_LONG; whitespace-only text was already rejected above.
        if(textByteLength > SYNTHESIS_TEXT_LENGTH_MAX){
            return TEXT_IS_TOO_LONG
        }
        return 0

    }

    fun checkVoiceName(voiceName : String) : Int {
        if(TextUtils.isEmpty(voiceName)){
            return VOICE_NAME_EMPTY

        }
        return 0

    }
}
