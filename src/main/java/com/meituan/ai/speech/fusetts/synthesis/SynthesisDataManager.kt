/*
 * Keeps synthesized audio bytes in memory for one session at a time and lets a reader pull them
 * out in chunks the size of its buffer. As an IDataSynthesisListener it receives start, slice,
 * complete and fail callbacks that append bytes and set fetchComplete, while getVoiceData copies
 * from the read offset hadOutSize into the caller's buffer. startVoiceCache must be called first
 * with the session id, because getVoiceData rejects any other id. The synchronized methods share
 * the instance lock.
 */
package com.meituan.ai.speech.fusetts.synthesis

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.synth.IDataSynthesisListener
import java.util.Collections

/***
 * 存储在内存中方法功能
 */
class SynthesisDataManager : IDataSynthesisListener {


    //用于记录当前输出到了哪个字节数
    private var hadOutSize = 0
    /**
     * Only getVoiceData calls carrying this id are served; startVoiceCache sets it.
     */
    private var mCurrentSessionId = ""

    //数据是否接收完毕
    private var fetchComplete = false

    /**
     * Holds every received byte of the session; reading never removes bytes, and hadOutSize tracks
     * the read position instead.
     */
    private val outputVoiceDataList =
        Collections.synchronizedList(ArrayList<Byte>())

    @Synchronized
    override fun dataSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        fetchComplete = true
        outputVoiceDataList.clear()
    }

    @Synchronized
    override fun dataSynthesisReceiveData(
        ttsActualSynConfig: TTSActualSynConfig,
        sliceData: ByteArray?,
        serialNumber: Int
    ) {
        // Each new slice marks the stream as still receiving until dataSynthesisComplete or
        // dataSynthesisFail sets the flag again.
        fetchComplete = false
        if (sliceData == null) {
            return
        }
        outputVoiceDataList.addAll(sliceData.toList())
    }

    /**
     * Returns the number of bytes copied into buffer, or a negative code: -3 wrong session, -4
     * nothing stored, -1 still receiving with fewer than buffer.size bytes left, -2 everything
     * already read after completion, -5 on an exception.
     */
    @Synchronized
    fun getVoiceData(sessionId: String, buffer: ByteArray): Int {
        if (sessionId != mCurrentSessionId) {
            LocalLogger.e(
                TAG, "getVoiceData " + this.hashCode() + " -3 sessionId="
                        + sessionId + " mCurrentSessionId=" + mCurrentSessionId
            )
            return -3
        }
        if (outputVoiceDataList.isEmpty()) {
            LocalLogger.e(
                TAG, "getVoiceData " + this.hashCode() + " -4 sessionId="
                        + sessionId + " mCurrentSessionId=" + mCurrentSessionId
            )

            return -4
        }
        try {
            val total = outputVoiceDataList.size
            //输出到buffer的长度
            val bufferSize = buffer.size
            //还剩的没有输出的长度
            val availSize = total - hadOutSize
            // Example with 5000 bytes stored, hadOutSize 3000 and a 4096-byte buffer: availSize is
            // 2000, so while receiving this returns -1; once complete it copies 2000 bytes and
            // returns 2000, and the next call returns -2.
            if (!fetchComplete) {
                //还有没有输出的数据，但是数据没有接收完成，数据不够填充buffer,不输出数据
                if (availSize < bufferSize) {
                    return -1
                } else {
                    //数据够填充buffer,输出buffer大小的数据
                    for (index in 0 until bufferSize) {
                        buffer[index] = outputVoiceDataList[hadOutSize + index]
                    }
                    //更新已经输出的大小
                    hadOutSize += bufferSize
                    return bufferSize
                }
            } else {
                //数据已经接受完毕,
                if (availSize > 0) {
                    //还有可以输出的数据
                    //输出不超过buffer大小的数据
                    val outSize = availSize.coerceAtMost(bufferSize)
                    for (index in 0 until outSize) {
                        buffer[index] = outputVoiceDataList[hadOutSize + index]
                    }
                    //更新已经输出的大小
                    hadOutSize += outSize
                    return outSize
                } else if (availSize == 0) {
                    return -2
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -5
        }
        // Reached only after completion when availSize is negative, that is when hadOutSize is
        // larger than the list size.
        return 0
    }


    @Synchronized
    fun startVoiceCache(sessionId: String) {
        LocalLogger.i(TAG, "startVoiceCache " + this.hashCode() + " sessionId=" + sessionId)
        // Switching session also rewinds the read offset and empties the list, so bytes from an
        // earlier session are not served.
        mCurrentSessionId = sessionId
        //已经输出到哪?
        hadOutSize = 0
        outputVoiceDataList.clear()
        fetchComplete = false
    }

    @Synchronized
    fun stopVoiceCache() {
        //已经输出到哪?
        hadOutSize = 0
        outputVoiceDataList.clear()
        fetchComplete = false
    }

    override fun dataSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig, isSynEnd: Boolean) {
        fetchComplete = true
    }

    override fun dataSynthesisFail(
        ttsActualSynConfig: TTSActualSynConfig,
        errorCode: Int,
        message: String
    ) {
        // A failure also ends the stream, so a reader drains what was received and then gets -2.
        fetchComplete = true
    }

    fun release() {
        stopVoiceCache()
    }

    companion object {
        private const val TAG = "SynthesisVoiceDataCache"
    }

}
