/*
 * Payload of onAudioDeviceChange events: the device's type, name, id and status.
 */
package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class AudioDeviceEvent {
    /**
     * "bluetooth" or "cable".
     */
    public String type;
    public String deviceName;
    public String deviceId;
    public int status;
}
