package com.dianping.prenetwork;

import android.content.Context;

import com.dianping.monitor.impl.MetricMonitorService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A speed event: the times of the numbered steps of one named event, sent as the time each step
 * took since the event's start.
 */
public class PrefetchSpeedEvent {

    private final MetricMonitorService monitor;
    private final Map<String, Long> startTimes = new HashMap<>();

    public PrefetchSpeedEvent(Context context, int appId) {
        monitor = new MetricMonitorService(appId, context, "");
    }

    public void startEvent(String name, Long startTime) {
        startTimes.put(name, startTime != null ? startTime : System.currentTimeMillis());
    }

    public void addEvent(String name, int step, Long time) {
        Long start = startTimes.get(name);
        if (start != null && time != null) {
            monitor.addValues(name + "_" + step, Arrays.asList((float) (time - start)));
        }
    }

    public void sendEvent(String name) {
        startTimes.remove(name);
        monitor.send();
    }
}
