/*
 * Times named events from creation to commit and logs the elapsed milliseconds with any attached
 * args through one shared instance.
 */
package com.meituan.msc.util.perf;

import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Timed launch events, written to the log when committed.
 */
public class PerformanceMonitor {
    public static final PerformanceMonitor INSTANCE = new PerformanceMonitor();

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    public static Event begin(String name) {
        return INSTANCE.createEvent(name);
    }

    public Event createEvent(String name) {
        return new Event(name);
    }

    public static class Event {
        public final String name;
        /**
         * Taken when the Event is built, so begin marks the start of the timing.
         */
        public final long startTime = System.currentTimeMillis();
        public final Map<String, Object> args = new HashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addArg(String key, Object value) {
            args.put(key, value);
            return this;
        }

        public void commit() {
            // Logs the time since creation, e.g. built at 1000 ms and committed at 1250 ms gives
            // cost 250; each further commit logs again from the same start.
            MSCLogger.d("PerformanceMonitor", name, "cost", System.currentTimeMillis() - startTime, args);
        }
    }
}
