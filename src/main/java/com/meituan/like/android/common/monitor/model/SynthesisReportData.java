/*
 * Accumulates one synthesis session's byte count, end time and outcome. An endTime of 0 marks the
 * session as open, and bytes are added and the end stamped only while it is 0, so the first
 * onSynthesisEnd wins and later data is ignored.
 */
package com.meituan.like.android.common.monitor.model;

public class SynthesisReportData {
    private final String sessionId;
    private final long startTime;
    private long dataLength;
    private long endTime = 0;
    private boolean succeed;

    public SynthesisReportData(String sessionId, long startTime) {
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    public void onReceiveSynthesisData(long dataLength) {
        if (endTime <= 0) {
            this.dataLength += dataLength;
        }
    }

    public void onSynthesisEnd(boolean succeed) {
        if (endTime <= 0) {
            // The start time comes from the caller, so it must also be measured with
            // System.currentTimeMillis for the difference to be a duration.
            endTime = System.currentTimeMillis();
            this.succeed = succeed;
        }
    }

    public long getDataLength() {
        return dataLength;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isSucceed() {
        return succeed;
    }
}
