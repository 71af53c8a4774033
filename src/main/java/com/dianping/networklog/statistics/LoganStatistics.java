package com.dianping.networklog.statistics;

import com.dianping.networklog.LoganLog;

/**
 * Events of the log writer (no space, full types, time spent). Without the statistics backend they go to the debug
 * log.
 */
public final class LoganStatistics {

    private LoganStatistics() {
    }

    public static void report(String event, int logType, long value) {
        LoganLog.log("Statistics", event + " type=" + logType + " value=" + value);
    }

    public static void reportEvent(String event, int code, int value) {
        LoganLog.log("Statistics", event + " code=" + code + " value=" + value);
    }
}
