package com.meituan.ai.speech.sdk.utils

import android.util.Log
import java.text.MessageFormat

object ASRLog {
    private const val TAG = "SpeechAsr"

    /**
     * @param format a MessageFormat pattern, e.g. "scene {0}"
     */
    fun reportLogan(format: String, vararg args: Any?) {
        Log.i(TAG, if (args.isEmpty()) format else MessageFormat.format(format, *args))
    }
}
