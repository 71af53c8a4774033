package com.meituan.ai.speech.fusetts.player.tracker

import android.media.AudioDeviceInfo

/**
 * 客户端自定义的播放回调
 */
interface IAudioTrackCallback {
    /**
     * 播放开始时回调 AudioTrack 实际路由到的输出设备，取不到时为 null
     */
    fun onRoutedDevice(audioDeviceInfo: AudioDeviceInfo?)
}
