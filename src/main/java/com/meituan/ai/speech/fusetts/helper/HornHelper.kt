/*
 * Registers a remote configuration callback and keeps the latest enabled payload in config for
 * other code to read.
 */
package com.meituan.ai.speech.fusetts.helper

import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.android.common.horn.Horn

/**
 * 注册 TTS 的 Horn 远程配置，initTTSManager 时调用
 */
object HornHelper {
    private const val TAG = "HornHelper"
    private const val HORN_KEY = "speech_fuse_tts_config"

    /**
     * 最近一次拿到的配置内容，未拿到时为 null
     */
    @Volatile
    var config: String? = null
        private set

    fun register() {
        try {
            Horn.register(HORN_KEY) { enable, result ->
                LocalLogger.i(TAG, "horn $HORN_KEY enable=$enable")
                // A disabled callback leaves config unchanged rather than clearing it; a failure
                // to register is only logged, so config then stays null.
                if (enable) {
                    config = result
                }
            }
        } catch (e: Exception) {
            LocalLogger.e(TAG, "horn register error $e")
        }
    }
}
