package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.lifecycle.Lifecycle2;

/**
 * The "onAudioDeviceChange" event of one container: the page listens by calling it, and from then
 * on headset and Bluetooth changes reach the container's dispatcher (AudioDeviceMonitor) until the
 * container is destroyed.
 */
public class AudioDeviceChangeApi implements IMsiApi, Lifecycle2 {
    public AudioDeviceMonitor monitor;

    @MsiApiMethod(name = "onAudioDeviceChange", response = AudioDeviceEvent.class, isCallback = true)
    public synchronized void onAudioDeviceChange(MsiApiContext context) {
        if (monitor == null) {
            monitor = new AudioDeviceMonitor(context.getDispatcher());
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public synchronized void onDestroy() {
        if (monitor != null) {
            monitor.unregisterReceivers();
            monitor = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
