/*
 * record copies the common tags into each new event, so tags added afterwards don't reach events
 * already made.
 */
package com.meituan.msc.modules.reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes metrics that carry this reporter's common tags.
 */
public class MSCReporter {
    public final Map<String, Object> commonTags = new HashMap<>();

    public MSCReporter commonTag(String key, Object value) {
        commonTags.put(key, value);
        return this;
    }

    public ReportEvent record(String name) {
        return new ReportEvent(name).tags(commonTags);
    }
}
