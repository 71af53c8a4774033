/*
 * Setup and session start of a recognizer: set auth keys, register with a context, start a session
 * reporting to a RecogCallback.
 */
package com.meituan.ai.speech.base.sdk

import android.content.Context

interface ISpeechRecognizer {
    fun appendAuthParams(appKey: String?, secretKey: String?)

    fun register(context: Context, uuid: String?, appKey: String?)

    fun start(context: Context, appKey: String?, sessionId: String, asrConfig: AsrConfig?, callback: RecogCallback)
}
