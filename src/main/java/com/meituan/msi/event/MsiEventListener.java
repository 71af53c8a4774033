package com.meituan.msi.event;

import com.google.gson.JsonObject;

/**
 * Receives an app-wide MSI event: its name, category, data (may be null) and a trace id for logs.
 */
public interface MsiEventListener {
    void onEvent(String eventName, String category, JsonObject data, String traceId);
}
