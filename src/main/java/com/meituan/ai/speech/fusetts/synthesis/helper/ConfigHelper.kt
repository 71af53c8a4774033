/*
 * Validates synthesis input and returns status codes: 0 when valid, -1 for empty or blank text, -2
 * for text over 600 characters, and -13 for an empty voice name.
 */
package com.meituan.ai.speech.fusetts.synthesis.helper

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger

object ConfigHelper {

    fun checkSynText(synText: String): Int {
        if (!TextUtils.isEmpty(synText) && !TextUtils.isEmpty(synText.trim())) {
            // Counts the characters of the untrimmed text, so leading and trailing spaces count
            // toward the 600 limit.
            val textByteLength = synText.length
            TtsFuseLogger.debug("ConfigHelper", "checkSynText.length=${synText.length}， textByteLength=$textByteLength")
            return if (textByteLength > 600) {
                -2
            } else {
                0
            }
        }
        return -1
    }

    fun checkVoiceName(voiceName: String): Int {
        if (TextUtils.isEmpty(voiceName)) {
            return -13
        }
        return 0
    }

}
