/*
 * Fans out synthesis callbacks from a synthesizer to up to three optional consumers: an in-memory
 * data listener, a playback callback and a cache saver. Each event is first reported to
 * CommonCallback. dataSynthesisStart records the current config, and later slice and completion
 * callbacks are forwarded only when their sessionId matches it; a mismatch becomes a failure with
 * code 605302. While slices arrive it counts bytes and signals onVoiceDataReady once enough audio
 * is buffered. It also collects a copy of the bytes for the cache saver, handed over when
 * synthesis ends normally.
 */
package com.meituan.ai.speech.fusetts.synthesis

import android.os.SystemClock
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.data.cache.CacheInfoSaveCallback
import com.meituan.ai.speech.tts.base.event.CommonCallback
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.synth.IDataSynthesisListener
import com.meituan.ai.speech.tts.base.synth.IPlaySynthesisVoiceCallback

class VoiceDataSynthesisDispatcher : IDataSynthesisListener {
    //语音合成数据回调
    var voiceDataMemorySynthesisListener: IDataSynthesisListener? = null

    //合成的语音播放回调
    var playSynthesisVoiceCallback: IPlaySynthesisVoiceCallback? = null

    /**
     * When non-null, every slice of the current session is also copied into cacheDataList for this
     * callback.
     */
    var saveCacheCallback: CacheInfoSaveCallback? = null

    // 当前合成TTSActualSynConfig
    private var mCurrentTTSActualSynConfig: TTSActualSynConfig? = null
    //收到的数据量
    private var receiveDataSize = 0
    // 第一次向外返回数据播放
    private var dataAlreadyOncePlay = false
    // 刚刚合成开始，等待回调播放
    private var isVoiceReadyCallback = false

    /**
     * Bytes of the current session kept only for saveCacheCallback; cleared on start, after being
     * handed over on completion, on failure and on destroy.
     */
    private val cacheDataList = ArrayList<Byte>()

    override fun dataSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig, isSynEnd: Boolean) {
        LocalLogger.d(
            TAG, "dataSynthesisComplete isSynEnd=" + isSynEnd,
            ttsActualSynConfig.sessionId
        )
        CommonCallback.onSynthesisComplete(ttsActualSynConfig)
        // Completion is accepted only for the session started last; any other session is reported
        // as a failure.
        if (mCurrentTTSActualSynConfig?.sessionId == ttsActualSynConfig.sessionId) {
            if (isSynEnd) {
                // Audio shorter than the play threshold never triggered onVoiceDataReady while
                // slices arrived, so it is fired here before completion is passed on.
                if (!dataAlreadyOncePlay) {
                    dataAlreadyOncePlay = true
                    LocalLogger.d(TAG, "dataSynthesisComplete onVoiceDataReady", ttsActualSynConfig.sessionId)
                    playSynthesisVoiceCallback?.onVoiceDataReady(ttsActualSynConfig)
                }
                voiceDataMemorySynthesisListener?.dataSynthesisComplete(
                    ttsActualSynConfig,
                    isSynEnd
                )
                playSynthesisVoiceCallback?.dataSynthesisComplete(ttsActualSynConfig, isSynEnd)
                saveCacheCallback?.complete(ttsActualSynConfig, cacheDataList.toByteArray())
                cacheDataList.clear()
            } else {
                // Completion without isSynEnd is treated as an interrupted synthesis.
                dataSynthesisFail(ttsActualSynConfig, 605302, "合成中断")
            }
        } else {
            dataSynthesisFail(ttsActualSynConfig, 605302,
                "session 不一致，合成中断 " + mCurrentTTSActualSynConfig?.sessionId + " " + ttsActualSynConfig.sessionId)
        }
    }

    override fun dataSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        // A finished task is ignored, so the current config and buffers stay as they were.
        if (ttsActualSynConfig.isTaskFinish) {
            LocalLogger.d(TAG, "dataSynthesisStart task already stop", ttsActualSynConfig.sessionId)
            return
        }
        LocalLogger.d(TAG, "dataSynthesisStart", ttsActualSynConfig.sessionId)
        CommonCallback.onSynthesisStart(ttsActualSynConfig)
        mCurrentTTSActualSynConfig = ttsActualSynConfig
        cacheDataList.clear()
        receiveDataSize = 0
        isVoiceReadyCallback = true
        dataAlreadyOncePlay = false
        voiceDataMemorySynthesisListener?.dataSynthesisStart(ttsActualSynConfig)
        playSynthesisVoiceCallback?.dataSynthesisStart(ttsActualSynConfig)
        saveCacheCallback?.start(ttsActualSynConfig)
    }

    override fun dataSynthesisReceiveData(
        ttsActualSynConfig: TTSActualSynConfig,
        sliceData: ByteArray?,
        serialNumber: Int
    ) {
        if (mCurrentTTSActualSynConfig?.sessionId == ttsActualSynConfig.sessionId) {
            // Serial number 0 marks the first packet, and its arrival time is stamped on the
            // config.
            if (serialNumber == 0) {
                ttsActualSynConfig.synthesisFirstPacketTime = SystemClock.elapsedRealtime()
            }
            CommonCallback.onDataReceived(ttsActualSynConfig, sliceData, serialNumber)
            // 只有需要保存缓存时才收集数据
            if (saveCacheCallback != null) {
                sliceData?.let{
                    for(byte in it){
                        cacheDataList.add(byte)
                    }
                }
            }
            voiceDataMemorySynthesisListener?.dataSynthesisReceiveData(
                ttsActualSynConfig,
                sliceData,
                serialNumber
            )
            playSynthesisVoiceCallback?.dataSynthesisReceiveData(
                ttsActualSynConfig,
                sliceData,
                serialNumber
            )
            // Bytes needed before playback starts: bytes per millisecond times
            // getPcmMinPlayCacheTime. Example: 16000 Hz, 16 bits and a cache time of 200 give 16 *
            // 2 * 200 = 6400 bytes. actualSampleRate / 1000 is integer division, so 22050 Hz
            // counts as 22.
            val limit =
                ttsActualSynConfig.actualSampleRate / 1000 * (ttsActualSynConfig.bits / 8) * ttsActualSynConfig.getPcmMinPlayCacheTime()
            // receiveDataSize counts only slices before this one and stops growing once ready
            // fires, so the signal comes on the first slice after the count reaches the limit;
            // texts of 4 characters or fewer trigger it on the first slice.
            if (!dataAlreadyOncePlay && (receiveDataSize >= limit || ttsActualSynConfig.synthesisText.length <= 4)) {
                dataAlreadyOncePlay = true
                ttsActualSynConfig.firstPlayTime = SystemClock.elapsedRealtime()
                playSynthesisVoiceCallback?.onVoiceDataReady(ttsActualSynConfig)
            } else {
                if (sliceData != null) {
                    receiveDataSize += sliceData.size
                }
            }
        } else {
            // Slices from any session other than the current one are not forwarded and are
            // reported as a failure instead.
            dataSynthesisFail(ttsActualSynConfig, 605302, "session 不一致，合成中断 " + mCurrentTTSActualSynConfig?.sessionId + " " + ttsActualSynConfig.sessionId)
        }
    }

    /**
     * Reports the failure to every consumer and resets the byte count and first-play flag, but
     * keeps mCurrentTTSActualSynConfig.
     */
    override fun dataSynthesisFail(
        ttsActualSynConfig: TTSActualSynConfig,
        errorCode: Int,
        message: String
    ) {
        LocalLogger.d(TAG, "synthesisFail=$errorCode $message", ttsActualSynConfig.sessionId)
        CommonCallback.onSynthesisFailed(ttsActualSynConfig, errorCode, message)
        voiceDataMemorySynthesisListener?.dataSynthesisFail(
            ttsActualSynConfig,
            errorCode,
            message
        )
        playSynthesisVoiceCallback?.dataSynthesisFail(ttsActualSynConfig, errorCode, message)
        saveCacheCallback?.failed(ttsActualSynConfig, errorCode, message)
        cacheDataList.clear()
        receiveDataSize = 0
        isVoiceReadyCallback = true
        dataAlreadyOncePlay = false
    }

    /**
     * Drops all consumers and the current config, so later callbacks of any session fail the
     * session check and reach only CommonCallback.
     */
    fun destroy() {
        LocalLogger.d(TAG, "destroy")
        mCurrentTTSActualSynConfig = null
        voiceDataMemorySynthesisListener = null
        playSynthesisVoiceCallback = null
        saveCacheCallback = null
        cacheDataList.clear()
        receiveDataSize = 0
        dataAlreadyOncePlay = false
    }

    fun init() {

    }

    companion object {
        private const val TAG = "VoiceDataSynthesisDispatcher"
    }
}
