/*
 * Callbacks reporting a boolean state change, an error code with message, and completion.
 */
package com.meituan.ai.speech.fusetts.data

internal interface DataManagerListener {
    /**
     * 回调当前状态
     */
    fun onStateChanged(state: Boolean)

    /**
     * 回调错误码
     */
    fun onError(code: Int, message: String)

    fun onFinished()
}
