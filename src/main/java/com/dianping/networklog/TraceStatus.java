/*
 * Holds the date and state of one upload. TraceManager stores a new instance on each update.
 */
package com.dianping.networklog;

/**
 * State of an upload task.
 */
public class TraceStatus {

    public enum Status {
        UPLOAD_ING, UPLOAD_SUCCESS, UPLOAD_FAIL
    }

    public final String date;
    public volatile Status status;

    public TraceStatus(String date, Status status) {
        this.date = date;
        this.status = status;
    }
}
