/*
 * Sends a string to the current reporter as a custom event keyed MTVOD_REPORTER_LOG, with an empty
 * second map, and does nothing while no reporter is set.
 */
package com.sankuai.meituan.player.report.api;

import java.util.HashMap;

public class ReportLogger {
    public static void log(Object vodPlayer, String str) {
        VodReportCallback reporter = ReportFactory.getReporter();
        if (null != reporter) {
            reporter.onCustomEvent(vodPlayer, new HashMap<String, Object>() {
                {
                    put("MTVOD_REPORTER_LOG", str);
                }
            }, new HashMap<>());
        }
    }
}
