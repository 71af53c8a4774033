package com.sankuai.xm.monitor.statistics;

import com.sankuai.xm.log.XmLogger;

/**
 * Reports of the SDK's faults; this app keeps them in the log.
 */
public class MonitorStatistics {
    public static void reportException(String module, String where, Throwable e) {
        XmLogger.getInstance().error(module, e, "exception at %s", where);
    }
}
