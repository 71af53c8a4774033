package com.meituan.ai.speech.tts.data

import com.sankuai.meituan.retrofit2.ResponseBody

/**
 * Receives the streaming body of a synthesis request, to be read while it arrives.
 */
interface StreamCallback {
    fun onStream(task: SynthesisTask, response: ResponseBody)
}
