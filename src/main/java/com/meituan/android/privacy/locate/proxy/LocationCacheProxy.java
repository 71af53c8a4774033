package com.meituan.android.privacy.locate.proxy;

/**
 * Marks the holder of the process's last known location.
 */
public interface LocationCacheProxy {
}
