package com.dianping.networklog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Upload limits: the same upload (same app, user, business and day) started by the user is allowed once a minute.
 */
public class NetworkConfig {

    static final long MIN_UPLOAD_INTERVAL = 60 * 1000L;

    private final Map<String, Long> lastUploads = new ConcurrentHashMap<>();

    public boolean isUploadAllowed(Map<String, String> baseParams) {
        String key = String.valueOf(baseParams);
        long now = System.currentTimeMillis();
        Long last = lastUploads.get(key);
        if (last != null && now - last < MIN_UPLOAD_INTERVAL) {
            return false;
        }
        lastUploads.put(key, now);
        return true;
    }
}
