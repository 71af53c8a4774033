/*
 * Writes every message to Logan, and to logcat as well when enabled is set. Each level builds the
 * text, optionally appends the session id from an ActualSynthesisConfig, passes it to writeLog,
 * and only then checks enabled.
 */
package com.meituan.ai.speech.fusetts.log

import android.util.Log
import com.dianping.networklog.Logan
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig

/**
 * Description : TTS日志工具
 */
object TtsFuseLogger {

    /**
     * Controls logcat output only; Logan output in writeLog happens whatever its value. It starts
     * as false.
     */
    private var enabled: Boolean = false

    private val tags = arrayOf("ttsFuseLog")


    /**
     * Uses the thread id rather than its name; for example, thread 12 gives "t=12".
     */
    fun threadLabel(): String {
        val current = Thread.currentThread()
        return "t=${current.id}"
    }

    /**
     * Builds the logcat text with a millisecond timestamp, the thread label, the tag and the
     * content.
     */
    fun formatMessage(tag: String, content: String): String {
        return "[${System.currentTimeMillis()}][${threadLabel()}] $tag $content"
    }

    /**
     * Always runs, so Logan receives every message at every level; the logcat copy is separate.
     */
    fun writeLog(tag: String, content: String) {
        val msg = "[ttsFuseLog] [" + tag + "] [" + threadLabel() + "] " + content
        Logan.w(msg, 3, tags)
    }

    /**
     * Has no session variant, so no session id is appended.
     */
    fun warn(tag: String, content: String) {
        writeLog(tag, content)
        if (enabled) {
            val msg = formatMessage(tag, content)
            Log.w("ttsFuseLog", msg)
        }
    }

    fun debug(tag: String, content: String) {
        debugWithSession(tag, content, null)
    }

    fun error(tag: String, content: String) {
        errorWithSession(tag, content, null)
    }

    fun debugWithSession(tag: String, content: String, ttsActualSynConfig: ActualSynthesisConfig?) {
        val msg = if (ttsActualSynConfig != null) {
            content.plus(" ").plus(ttsActualSynConfig.sessionId)
        } else {
            content
        }
        writeLog(tag, msg)
        if (enabled) {
            Log.d("ttsFuseLog", formatMessage(tag, msg))
        }
    }


    fun info(tag: String, content: String) {
        infoWithSession(tag, content, null)
    }

    /**
     * When no config is given, this appends " no sessionId", whereas the debug and error variants
     * leave the content unchanged.
     */
    fun infoWithSession(tag: String, content: String, ttsActualSynConfig: ActualSynthesisConfig?) {
        val msg = if (ttsActualSynConfig != null) {
            content.plus(" ").plus(ttsActualSynConfig.sessionId)
        } else {
            content.plus(" no sessionId")
        }
        writeLog(tag, msg)
        if (enabled) {
            Log.i("ttsFuseLog", formatMessage(tag, msg))
        }
    }


    fun errorWithSession(
        tag: String,
        content: String,
        ttsActualSynConfig: ActualSynthesisConfig?
    ) {
        val msg = if (ttsActualSynConfig != null) {
            content.plus(" ").plus(ttsActualSynConfig.sessionId)
        } else {
            content
        }
        writeLog(tag, msg)
        if (enabled) {
            Log.e("ttsFuseLog", formatMessage(tag, msg))
        }
    }

    /**
     * Affects only later calls; messages already logged are not reissued to logcat.
     */
    fun setEnabled(value: Boolean) {
        this.enabled = value
    }

}
