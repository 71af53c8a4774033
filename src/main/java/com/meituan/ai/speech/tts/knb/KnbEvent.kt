/*
 * Codes and messages that go into JsResult replies: SUCCESS_TTS marks a direct success, and 11 to
 * 17 tag each player callback forwarded during play.
 */
package com.meituan.ai.speech.tts.knb

import androidx.annotation.Keep

@Keep
class KnbEvent {

    @Keep
    companion object {

        const val MESSAGE_SUCCESS = "success"

        const val MESSAGE_FAILED = "failed"

        const val SUCCESS_TTS = 1

        const val EVENT_PLAY_READY = 11

        const val EVENT_PLAY_START = 12

        const val EVENT_PLAY_END = 13

        const val EVENT_PLAY_BUFFER = 14

        const val EVENT_PLAY_PAUSE = 15

        const val EVENT_PLAY_STOP = 16

        const val EVENT_PLAY_FAIL = 17
    }
}
