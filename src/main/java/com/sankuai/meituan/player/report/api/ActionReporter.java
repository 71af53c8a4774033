package com.sankuai.meituan.player.report.api;

/**
 * Reports an action the app asked of a player (play, pause, stop, ...) as an event of the loaded reporter.
 */
public class ActionReporter {

    public static void report(Object player, String action) {
        VodReportCallback reporter = ReportFactory.getReporter();
        if (reporter != null) {
            reporter.onEvent(player, action);
        }
    }
}
