package com.meituan.android.cipstorage;

/**
 * Identifies one channel's store: the channel name and its mode.
 */
public class ChannelConfig {
    public final String channel;
    public final int mode;

    public ChannelConfig(String channel, int mode) {
        this.channel = channel;
        this.mode = mode;
    }
}
