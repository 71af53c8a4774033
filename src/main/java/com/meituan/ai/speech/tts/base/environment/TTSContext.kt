/*
 * Keeps the application context of the passed Context in a volatile field; getContext returns null
 * until initialize runs.
 */
package com.meituan.ai.speech.tts.base.environment

import android.content.Context

object TTSContext {
    @Volatile
    private var contextInstance: Context? = null

    fun initialize(context: Context) {
        contextInstance = context.applicationContext
    }

    fun getContext(): Context? {
        return contextInstance
    }
}
