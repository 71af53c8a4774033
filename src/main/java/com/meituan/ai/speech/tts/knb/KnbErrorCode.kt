/*
 * Negative error codes, kept apart from the positive success and event codes in KnbEvent.
 */
package com.meituan.ai.speech.tts.knb

import androidx.annotation.Keep

@Keep
class KnbErrorCode {
    @Keep
    companion object {
        @Keep
        const val PARAM_LESS_ERROR = -100

        @Keep
        const val PARAM_TTS_CONFIG_ERROR = -101

        @Keep
        const val NO_CALL_INIT_ERROR = -102
    }
}
