/*
 * Carries a key and its ChannelConfig; getChannel reads the channel name from the config and gives
 * null when the request was built without one.
 */
package com.meituan.android.cipstorage;

/**
 * A read or write of one key in one channel.
 */
public class ChannelStorageRequest extends StorageRequest {
    public final String key;
    public final ChannelConfig config;

    public ChannelStorageRequest(ChannelConfig config, String key) {
        this.config = config;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getChannel() {
        return config == null ? null : config.channel;
    }

    public ChannelConfig getConfig() {
        return config;
    }
}
