/*
 * Exposes one kept entry point that passes the context, environment and optional callback
 * unchanged to the shared TTSManager instance.
 */
package com.meituan.ai.speech.fusetts

import android.content.Context

import androidx.annotation.Keep

import com.meituan.ai.speech.tts.base.config.ITTSEnvironment
import com.meituan.ai.speech.tts.base.event.TTSCallback

/**
 * TTS的初始化接口
 * use by<code>
 *     TTSInit.initTTS()
 *</code>
 * */
@Keep
object TTSInit {
    /**
     * The callback may be null and is forwarded as given.
     */
    fun initTTS(context: Context, ttsEnvironment: ITTSEnvironment, callback: TTSCallback?) {
        TTSManager.instance.initTTSManager(context, ttsEnvironment, callback)
    }
}
