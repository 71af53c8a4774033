/*
 * Plays streamed 16-bit mono PCM through one AudioTrack at a time. initPlayer must run first: it
 * releases any earlier track and builds a stream-mode track whose buffer holds at least 100 ms.
 * play then writes chunks, starting playback if needed, and keeps bytes the track did not take so
 * the next play writes them first. pause, stop and release share the object lock with initPlayer;
 * play does not take it and reads the current track once per call.
 */
package com.meituan.ai.speech.fusetts.player

import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.meituan.ai.speech.tts.base.log.LocalLogger

/**
 * Streams 16-bit mono PCM to an AudioTrack.
 */
class AudioTrackPlayer {
    private var audioTrack: AudioTrack? = null
    private var sampleRate = 16000

    /**
     * 播放使用的音频流类型，initPlayer 时生效
     */
    var audioSource: Int = AudioManager.STREAM_MUSIC

    /**
     * 每次写入 AudioTrack 的字节数
     */
    var audioTrackBufferSize: Int = 0
        private set

    val isInit: Boolean
        get() = audioTrack?.state == AudioTrack.STATE_INITIALIZED

    val isPlaying: Boolean
        get() = isInit && audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING

    val isPause: Boolean
        get() = isInit && audioTrack?.playState == AudioTrack.PLAYSTATE_PAUSED

    /**
     * 一个缓冲区可播放的时长，单位 ms
     */
    val audioTrackBufferTime: Long
        get() = (audioTrackBufferSize * 1000L / (sampleRate * 2)).coerceAtLeast(10)

    /**
     * Null before initPlayer or after release; otherwise the device the track is routed to now.
     */
    val routedDevice: AudioDeviceInfo?
        get() = audioTrack?.routedDevice

    /**
     * @return true when the AudioTrack was created and initialised
     */
    @Synchronized
    fun initPlayer(param: AudioTrackParam): Boolean {
        release()
        sampleRate = param.sampleRate
        // At 16000 Hz, 100 ms of 16-bit mono is 16000 / 10 * 2 = 3200 bytes, so the buffer is the
        // larger of 3200 and the platform minimum.
        val minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // 至少 100ms 的数据
        audioTrackBufferSize = minSize.coerceAtLeast(sampleRate / 10 * 2)
        val track = AudioTrack(audioSource, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioTrackBufferSize, AudioTrack.MODE_STREAM)
        if (param.preferredDevice != null) {
            track.setPreferredDevice(param.preferredDevice)
        }
        audioTrack = track
        LocalLogger.d(TAG, "initPlayer sampleRate=$sampleRate bufferSize=$audioTrackBufferSize state=${track.state}")
        // False when the constructor left the track uninitialised; the track is still kept, so a
        // later release frees it.
        return isInit
    }

    @Synchronized
    fun playStart() {
        // Does nothing before a successful initPlayer or while the track is already playing.
        if (isInit && !isPlaying) {
            audioTrack?.play()
        }
    }

    /**
     * 暂停或停止打断写入时未写完的数据，下次 play 时先写入
     */
    private var unwritten: ByteArray? = null

    /**
     * @return 0 when all len bytes were written or kept for the next play, else the AudioTrack's error code
     */
    fun play(buffer: ByteArray, len: Int): Int {
        // Without a track the call reports ERROR_INVALID_OPERATION instead of throwing.
        val track = audioTrack ?: return AudioTrack.ERROR_INVALID_OPERATION
        if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
            track.play()
        }
        val rest = unwritten
        unwritten = null
        // Leftover bytes go in front of the first len bytes of the new buffer; example: 100 kept
        // plus len 3200 gives 3300 bytes to write. Without leftovers the caller's array is written
        // directly.
        val data = if (rest != null) rest + buffer.copyOf(len) else buffer
        val size = if (rest != null) data.size else len
        var offset = 0
        while (offset < size) {
            val written = track.write(data, offset, size - offset)
            // A negative count is an AudioTrack error code, returned as is; the bytes from offset
            // on are not kept.
            if (written < 0) {
                return written
            }
            // A zero-byte write ends the loop and keeps the unwritten tail for the next call,
            // which still counts as success.
            if (written == 0) {
                unwritten = data.copyOfRange(offset, size)
                break
            }
            offset += written
        }
        return 0
    }

    @Synchronized
    fun pause() {
        if (isPlaying) {
            audioTrack?.pause()
        }
    }

    @Synchronized
    fun stop() {
        // Kept-back bytes are dropped, and the track is paused before flush because flush discards
        // queued audio only while paused or stopped.
        unwritten = null
        if (isInit) {
            audioTrack?.pause()
            audioTrack?.flush()
            audioTrack?.stop()
        }
    }

    @Synchronized
    fun release() {
        unwritten = null
        audioTrack?.let {
            // stop throws IllegalStateException on a track that never initialised; catching it
            // lets release and the null reset still happen.
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                LocalLogger.e(TAG, "release stop error $e")
            }
            it.release()
        }
        audioTrack = null
    }

    companion object {
        private const val TAG = "AudioTrackPlayer"
    }
}
