/*
 * Routes SDK log lines to two places. Every call writes to the Logan logger. When printing is on,
 * each call also writes to Android Log under the single tag ttsFuseLog, with the caller's tag
 * moved into the message text. The d, e and i overloads first append an optional session id, so
 * both places get the same text. Printing starts on and can be switched at any time through
 * supportDebugAppTest.
 */
package com.meituan.ai.speech.tts.base.log

import android.util.Log

import com.dianping.networklog.Logan

object LocalLogger {
    private var isPrintAppTestLog = true
    private const val BASE_TAG = "ttsFuseLog"

    /**
     * Tag array handed to Logan on every write; it holds only the base tag.
     */
    private var tags = arrayOf(BASE_TAG)

    fun d(tag: String, content: String) {
        d(tag, content, null)
    }

    fun e(tag: String, content: String) {
        e(tag, content, null)
    }

    fun i(tag: String, content: String) {
        i(tag, content, null)
    }

    /**
     * w has no session id overload, so its content is written unchanged.
     */
    fun w(tag: String, content: String) {
        logan(tag, content)
        if (isPrintAppTestLog) {
            Log.w(BASE_TAG, getLogContent(tag, content))
        }
    }

    fun d(tag: String, content: String, sessionId: String?) {
        var localContent = content
        if (sessionId != null) {
            localContent += " $sessionId"
        }
        logan(tag, localContent)
        if (isPrintAppTestLog) {
            Log.d(BASE_TAG, getLogContent(tag, localContent))
        }
    }

    fun e(tag: String, content: String, sessionId: String?) {
        var localContent = content
        if (sessionId != null) {
            localContent += " $sessionId"
        }
        logan(tag, localContent)
        if (isPrintAppTestLog) {
            Log.e(BASE_TAG, getLogContent(tag, localContent))
        }
    }

    fun i(tag: String, content: String, sessionId: String?) {
        var localContent = content
        // Unlike d and e, a null session id becomes the literal suffix "no sessionId". For
        // example, content "start" gives "start no sessionId", and session id s1 gives "start s1".
        localContent = if (sessionId != null) {
            "$localContent $sessionId"
        } else "$localContent no sessionId"
        logan(tag, localContent)
        if (isPrintAppTestLog) {
            Log.i(BASE_TAG, getLogContent(tag, localContent))
        }
    }

    private fun getLogContent(tag: String, content: String): String {
        // Example: time 1000, thread 12, tag Player and content "go" give "[1000][t=12] Player
        // go".
        return "[" + System.currentTimeMillis() + "][" + getThreadId() + "] " + tag + " " + content
    }

    private fun getThreadId(): String {
        return "t=" + Thread.currentThread().id
    }

    private fun logan(tag: String, content: String) {
        // Same example as sent to Logan: "[ttsFuseLog] [Player] [t=12] go". There is no timestamp
        // here, unlike the console line.
        val allLog = "[" + BASE_TAG + "] [" + tag + "] [" + getThreadId() + "] " + content
        Logan.w(allLog, 3, tags)
    }

    fun supportDebugAppTest(printDebugLog: Boolean) {
        isPrintAppTestLog = printDebugLog
    }
}
