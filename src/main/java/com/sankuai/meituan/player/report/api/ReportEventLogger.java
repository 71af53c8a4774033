package com.sankuai.meituan.player.report.api;

import java.util.Map;

/**
 * ReportLogger's log, plus a logged event with values.
 */
public class ReportEventLogger extends ReportLogger {

    public static void logWithParams(Object player, String event, Map<String, Object> values) {
        PlayerReporter.report(player, event, values);
    }
}
