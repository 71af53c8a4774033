/*
 * Settings read by FdCache: off by default, with up to 70 cached entries allowed before release
 * begins.
 */
package com.meituan.android.cipstorage;

public class StorageConfig {
    public boolean enabled = false;
    public int threshold = 70;

    public int getThreshold() {
        return threshold;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
