package com.meituan.msc.modules.reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * One metric: a name, a value and tags. With no metrics backend, sending writes it to the log.
 */
public class ReportEvent {
    /**
     * A launch event as it happened, for reports made later.
     */
    public static class EventEntry extends ReportEvent {
        public final long timestamp;

        public EventEntry(String name) {
            super(name);
            this.timestamp = System.currentTimeMillis();
        }
    }

    public final String name;
    public final Map<String, Object> tags = new HashMap<>();
    public double value = 1;

    public ReportEvent(String name) {
        this.name = name;
    }

    public ReportEvent tag(String key, Object value) {
        tags.put(key, value);
        return this;
    }

    public ReportEvent put(String key, Object value) {
        return tag(key, value);
    }

    public ReportEvent tags(Map<String, Object> values) {
        if (values != null) {
            tags.putAll(values);
        }
        return this;
    }

    public ReportEvent value(double value) {
        return setValue(value);
    }

    public ReportEvent setValue(double value) {
        this.value = value;
        return this;
    }

    public void send() {
        MSCLogger.i("Report", name, value, tags);
    }

    public void report() {
        send();
    }
}
