/*
 * Mutable request body for reporting a page stay, made of a page identifier, a duration and an
 * event timestamp, each set and read through plain accessors. The longs default to 0 and the
 * identifier to null until set.
 */
package com.meituan.like.android.common.network.modules.pagestaytime;

public class ReportPageStayTimeRequest {
    private String pageIdentifier;

    private long duration;

    private long eventTimestamp;

    public long getDuration() {
        return duration;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public String getPageIdentifier() {
        return pageIdentifier;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public void setPageIdentifier(String pageIdentifier) {
        this.pageIdentifier = pageIdentifier;
    }
}
