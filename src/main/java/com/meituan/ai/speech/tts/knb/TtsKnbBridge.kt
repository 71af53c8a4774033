/*
 * Singleton glue between JS handlers and the TTS player. init sets up TTSManager and one shared
 * TTSPlayer, play forwards each player callback back to the calling handler as a JsResult, and
 * pause, resume and stop act on that same player. init must come first: until then player is null,
 * and every player call is skipped with no reply to JS. appKey holds the key from the most recent
 * init or play, so it is still available after the call returns.
 */
package com.meituan.ai.speech.tts.knb

import android.content.Context

import com.dianping.titans.js.DelegatedJsHandler
import com.dianping.titans.js.jshandler.BaseJsHandler
import com.google.gson.Gson
import com.meituan.ai.speech.tts.TTSConfig
import com.meituan.ai.speech.tts.TTSManager
import com.meituan.ai.speech.tts.player.TTSPlayer
import com.meituan.ai.speech.tts.player.TTSPlayerCallback

internal object TtsKnbBridge {

    /**
     * Set only by init, and each later init replaces it.
     */
    private var player: TTSPlayer? = null

    var appKey: String = ""
        private set

    /**
     * Gson serializes the object's fields by reflection, so writeToJSON is not involved on this
     * path.
     */
    @JvmStatic
    fun replyJsSuccess(handler: BaseJsHandler, successData: String) {
        val jsResult = JsResult<String>().also {
            it.errorCode = KnbEvent.SUCCESS_TTS
            it.errorMsg = KnbEvent.MESSAGE_SUCCESS
            it.data = successData
        }
        handler.jsCallback(Gson().toJson(jsResult))
    }

    @JvmStatic
    fun replyActionResult(
        handler: DelegatedJsHandler<*, *>,
        errorCode: Int,
        infoMsg: String
    ) {
        val jsResult = JsResult<String>().also {
            it.errorCode = errorCode
            // errorMsg stays "success" for every event, so JS must tell events apart by errorCode.
            it.errorMsg = KnbEvent.MESSAGE_SUCCESS
            it.data = infoMsg
        }
        // The cast is unchecked because of type erasure; it only lets actionCallback accept a
        // JsResult<String>.
        @Suppress("UNCHECKED_CAST")
        val resultHandler = handler as DelegatedJsHandler<*, JsResult<String>>
        resultHandler.actionCallback(jsResult)
    }

    @JvmStatic
    fun replyActionFailed(
        handler: DelegatedJsHandler<*, *>,
        code: Int,
        errorMsg: String
    ) {
        val jsResult = JsResult<String>().also {
            it.errorCode = KnbEvent.EVENT_PLAY_FAIL
            it.errorMsg = KnbEvent.MESSAGE_FAILED
            // HashMap.toString gives text like {code=5, msg=timeout}, and the key order is not
            // fixed.
            it.data = hashMapOf(
                "code" to code,
                "msg" to errorMsg
            ).toString()
        }
        @Suppress("UNCHECKED_CAST")
        val resultHandler = handler as DelegatedJsHandler<*, JsResult<String>>
        resultHandler.actionCallback(jsResult)
    }

    @JvmStatic
    fun replyError(handler: BaseJsHandler, errorCode: Int, errorMsg: String) {
        handler.jsCallbackError(errorCode, errorMsg)
    }

    /**
     * 初始化，创建TTSPlayer，保存appKey以便返回结果
     */
    @JvmStatic
    fun init(context: Context, appKey: String, secretKey: String, audioSource: Int) {
        // 初始化
        TTSManager.Builder().apply {
            setAuthParams(appKey, secretKey)
            setCatId(230)
        }.build(context)

        // 创建player
        player = with(TTSPlayer.Builder()) {
            // Values outside 0..10 are ignored, and the builder keeps its own default.
            if (audioSource in 0..10) {
                // 合法的
                setAudioSource(audioSource)
            }
            build()
        }
        // 保存appKey，回调结果时需要
        this.appKey = appKey
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return player != null
    }

    @JvmStatic
    fun play(handler: DelegatedJsHandler<*, *>, appKey: String, text: String, ttsConfig: TTSConfig) {
        // 保存appKey，回调结果时需要
        this.appKey = appKey
        // With no player this does nothing, and the handler never gets a reply.
        player?.play(appKey, text, ttsConfig, object : TTSPlayerCallback {
            override fun onBuffer() {
                replyActionResult(handler, KnbEvent.EVENT_PLAY_BUFFER, "播放缓冲中")
            }

            override fun onEnd() {
                replyActionResult(handler, KnbEvent.EVENT_PLAY_END, "播放结束")
            }

            override fun onFailed(code: Int, message: String) {
                replyActionFailed(handler, code, message)
            }

            override fun onPause() {
                replyActionResult(handler, KnbEvent.EVENT_PLAY_PAUSE, "播放暂停")
            }

            override fun onReady() {
                replyActionResult(handler, KnbEvent.EVENT_PLAY_READY, "播放准备中")
            }

            override fun onStart() {
                replyActionResult(handler, KnbEvent.EVENT_PLAY_START, "播放开始")
            }

            override fun onStop() {
                replyActionResult(handler, KnbEvent.EVENT_PLAY_STOP, "播放停止")
            }
        })
    }

    @JvmStatic
    fun pause() {
        player?.pause()
    }

    @JvmStatic
    fun resume() {
        player?.resume()
    }

    @JvmStatic
    fun stop() {
        player?.stop()
    }
}
