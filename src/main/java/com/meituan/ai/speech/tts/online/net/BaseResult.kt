package com.meituan.ai.speech.tts.online.net

import androidx.annotation.Keep

/**
 * The JSON body the TTS server answers with when synthesis fails.
 */
@Keep
class BaseResult {
    var code: Int = -1
    var msg: String? = null
}
