/*
 * Reads boolean degrade switches from a JSON object cached under one Horn key.
 */
package com.meituan.ai.speech.sdk.horn

import com.meituan.android.common.horn.Horn
import org.json.JSONObject

/**
 * ASR 的 Horn 降级开关，配置缺失时不降级
 */
object HornMonitor {
    private const val HORN_KEY = "speech_asr_degrade"

    fun isFragmentDegrade(): Boolean = readSwitch("fragment_degrade")

    fun isShortStreamDegrade(): Boolean = readSwitch("short_stream_degrade")

    private fun readSwitch(name: String): Boolean {
        return try {
            val cache = Horn.accessCache(HORN_KEY)
            // Parse errors also give false; for example the cache {"fragment_degrade":true} makes
            // only isFragmentDegrade return true.
            if (cache.isNullOrEmpty()) false else JSONObject(cache).optBoolean(name, false)
        } catch (e: Exception) {
            false
        }
    }
}
