/*
 * Settings read by AudioTrackPlayer.initPlayer: the sample rate, 16000 unless set, and an optional
 * preferred output device that the player applies only when it is non-null.
 */
package com.meituan.ai.speech.fusetts.player;

import android.media.AudioDeviceInfo;

/**
 * AudioTrack 初始化参数：单声道 16 位 PCM
 */
public class AudioTrackParam {
    private int sampleRate = 16000;
    private AudioDeviceInfo preferredDevice;

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public AudioDeviceInfo getPreferredDevice() {
        return preferredDevice;
    }

    public void setPreferredDevice(AudioDeviceInfo preferredDevice) {
        this.preferredDevice = preferredDevice;
    }
}
