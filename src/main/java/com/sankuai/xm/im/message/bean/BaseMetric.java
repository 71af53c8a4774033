/*
 * Holds a name with a start and an end time as plain mutable fields; nothing here computes a
 * duration or checks that the end follows the start.
 */
package com.sankuai.xm.im.message.bean;

public class BaseMetric {
    private long startTime;
    private long endTime;
    private String name;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
