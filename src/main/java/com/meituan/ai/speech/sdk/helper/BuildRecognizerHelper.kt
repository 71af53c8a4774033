/*
 * Builds a speech recognizer from an environment's app id, UUID and log level, stores it in the
 * shared SpeechRecognizer.instance, then appends auth keys and registers it before returning that
 * same instance.
 */
package com.meituan.ai.speech.sdk.helper

import android.content.Context

import androidx.annotation.Keep

import com.meituan.ai.speech.base.environment.IBaseEnvironment
import com.meituan.ai.speech.base.sdk.ISpeechRecognizer
import com.meituan.ai.speech.sdk.SpeechRecognizer

@Keep
class BuildRecognizerHelper {

    fun buildSpeechRecognizer(context: Context, asrEnvironment: IBaseEnvironment): ISpeechRecognizer {
        val builder = SpeechRecognizer.Builder()
        builder.setCatAppId(asrEnvironment.appId)
        builder.setUUID(asrEnvironment.getUUID())
        builder.setLog(asrEnvironment.logLevel)
        // Each call replaces the shared instance, so the auth and register calls below act on the
        // newly built recognizer.
        SpeechRecognizer.instance = builder.build(context)
        SpeechRecognizer.instance.appendAuthParams(asrEnvironment.appKey, asrEnvironment.secretKey)
        SpeechRecognizer.instance.register(context, asrEnvironment.getUUID(), asrEnvironment.appKey)
        return SpeechRecognizer.instance
    }

}
