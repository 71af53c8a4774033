package com.sankuai.xm.base.trace;

/**
 * The trace a task runs in: its id and when it started.
 */
public class TraceInfo {
    private final long id;
    private final long startTime;

    public TraceInfo(long id, long startTime) {
        this.id = id;
        this.startTime = startTime;
    }

    public long getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }
}
