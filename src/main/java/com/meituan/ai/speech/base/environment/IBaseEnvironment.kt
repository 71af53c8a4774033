package com.meituan.ai.speech.base.environment

/**
 * What the host app tells the speech SDK about itself.
 */
abstract class IBaseEnvironment {
    abstract val appKey: String
    abstract val secretKey: String
    abstract val appId: Int

    /** android.util.Log level of the SDK's log */
    open val logLevel: Int = android.util.Log.INFO

    abstract fun getUUID(): String
}
