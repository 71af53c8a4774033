// Stand-in for the CAT monitor SDK (com.dianping.monitor): custom metrics. The metrics server is absent, so send()
// writes the collected values and tags to Logcat and clears them.
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricMonitorService {

    private static final String TAG = "MetricMonitor";

    private final int appId;
    private final String unionId;
    private final Map<String, List<Float>> values = new LinkedHashMap<>();
    private final Map<String, String> tags = new LinkedHashMap<>();

    public MetricMonitorService(int appId, Context context, String unionId) {
        this.appId = appId;
        this.unionId = unionId;
    }

    public synchronized MetricMonitorService addValues(String key, List<Float> list) {
        if (key != null && list != null) {
            List<Float> existing = values.get(key);
            if (existing == null) {
                existing = new ArrayList<>();
                values.put(key, existing);
            }
            existing.addAll(list);
        }
        return this;
    }

    public synchronized MetricMonitorService addTags(String key, String value) {
        if (key != null) {
            tags.put(key, value);
        }
        return this;
    }

    public synchronized void send() {
        if (values.isEmpty()) {
            return;
        }
        if (MonitorConfig.isDebug()) {
            Log.d(TAG, "app " + appId + " (" + unionId + ") values=" + values + " tags=" + tags);
        }
        values.clear();
        tags.clear();
    }
}
