/*
 * Abstract hook a host implements to supply app id, UUID and init config; the debug flag defaults
 * to true only in debug builds.
 */
package com.meituan.ai.speech.fusetts.config

import androidx.annotation.Keep
import com.meituan.ai.speech.fusetts.BuildConfig

@Keep
abstract class ITTSEnvironment {
    abstract fun getAppId():Int

    abstract fun getUUID():String


    open fun ttsInitConfig():TTSInitConfig = TTSInitConfig()

    open fun isDebug():Boolean = BuildConfig.BUILD_TYPE == "debug"



}
