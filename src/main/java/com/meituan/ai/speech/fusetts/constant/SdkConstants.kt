/*
 * Exposes the SDK name as a mutable, Java-static string property.
 */
package com.meituan.ai.speech.fusetts.constant

object SdkConstants {

    /**
     * SDK名称
     */
    @JvmStatic
    var sdkName = "ai_speech_sdk_fusetts"

}
