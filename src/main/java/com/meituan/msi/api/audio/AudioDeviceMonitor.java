/*
 * Watches Bluetooth and wired headset connections and turns the system broadcasts into
 * onAudioDeviceChange events on the dispatcher. The constructor registers both receivers at once
 * on the application context, and unregisterReceivers detaches them later. Bluetooth broadcasts
 * pass through handleBluetoothState, which filters states and drops repeats per device address.
 * Wired plug broadcasts go straight to dispatchDeviceEvent, and both paths send type "bluetooth"
 * or "cable" with status 1 for connected and 0 for disconnected.
 */
package com.meituan.msi.api.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.meituan.msi.MSIAppContext;
import com.meituan.msi.dispather.EventDispatcher;
import com.meituan.msi.log.MsiLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioDeviceMonitor {

    public final Context context;
    public final EventDispatcher dispatcher;
    /**
     * Holds the last Bluetooth state seen for each device address. Headset and A2DP broadcasts
     * share it, so the same state from either profile for one address counts as a repeat.
     */
    public final Map<String, Integer> deviceStates = new ConcurrentHashMap<>();
    public BroadcastReceiver bluetoothReceiver;
    public BroadcastReceiver headsetReceiver;
    public AudioDeviceMonitor(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // Can be null; each register and unregister step checks it and then does nothing.
        this.context = MSIAppContext.getContext();
        registerReceivers();
    }

    public final void registerReceivers() {
        // 蓝牙状态广播
        bluetoothReceiver = new BluetoothReceiver();
        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // This action is registered, but onReceive forwards only connection and playing changes,
        // so it is only logged.
        btFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        btFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        btFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        if (context != null) {
            context.registerReceiver(bluetoothReceiver, btFilter);
        }

        // 耳机状态广播
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        if (context != null) {
            context.registerReceiver(headsetReceiver, headsetFilter);
        }
    }

    public void unregisterReceivers() {
        if (bluetoothReceiver != null && context != null) {
            context.unregisterReceiver(bluetoothReceiver);
        }
        if (headsetReceiver != null && context != null) {
            context.unregisterReceiver(headsetReceiver);
        }
    }

    // 蓝牙状态处理
    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsiLog.info("BluetoothReceiver action = " + intent.getAction() + " state = " + intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1));
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) return;

            // The two literals are the values of BluetoothA2dp's connection and playing state
            // actions.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action) || "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) || "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED".equals(action)) {
                handleBluetoothState(intent, device);
            }
        }
    }
    public final void handleBluetoothState(Intent intent, BluetoothDevice device) {
        String address = device.getAddress();
        int newState =intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        // Only connected (2), A2DP playing (10) and disconnected (0) pass; connecting,
        // disconnecting and not-playing are dropped.
        if (newState != BluetoothProfile.STATE_CONNECTED && newState != BluetoothA2dp.STATE_PLAYING && newState != BluetoothProfile.STATE_DISCONNECTED) {
            return; // 忽略其他状态
        }
        Integer oldState = deviceStates.get(address);

        // 避免重复触发相同状态
        if (oldState != null && oldState == newState) {
            return;
        }
        deviceStates.put(address, newState);
        // 统一状态映射
        int status = (newState == BluetoothProfile.STATE_DISCONNECTED) ? 0 : 1;
        dispatchDeviceEvent("bluetooth", device.getName(), address, status);
    }

    // 耳机状态处理
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsiLog.info("HeadSetPlugReceiver action = " + intent.getAction() + " state = " + intent.getIntExtra("state", -1));

            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                int state = intent.getIntExtra("state", -1); // 1=连接, 0=断开
                // If the extra is missing the state is -1, and that is sent on unchanged.
                dispatchDeviceEvent("cable", "", "", state);
            }
        }
    }

    /**
     * Sends nothing when no dispatcher was given; for wired headsets the name and id are empty
     * strings.
     */
    public final void dispatchDeviceEvent(String type, String name, String id, int status) {

        if (dispatcher != null) {
            AudioDeviceEvent deviceEvent = new AudioDeviceEvent();
            deviceEvent.type = type;
            deviceEvent.deviceName = name;
            deviceEvent.deviceId = id;
            deviceEvent.status = status;
            dispatcher.dispatchEvent("onAudioDeviceChange", deviceEvent);
        }
    }
}
