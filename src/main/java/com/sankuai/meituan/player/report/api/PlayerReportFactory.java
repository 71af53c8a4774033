package com.sankuai.meituan.player.report.api;

/**
 * The time reporter over the reporter ReportFactory loaded: a recorded time is the reporter's timed event. Null while
 * no reporter is loaded.
 */
public class PlayerReportFactory {

    public static PlayerTimeReporter getReporter() {
        final VodReportCallback reporter = ReportFactory.getReporter();
        if (reporter == null) {
            return null;
        }
        return new PlayerTimeReporter() {
            @Override
            public void recordTime(Object player, String key, long timeMillis) {
                reporter.onTimedEvent(player, key, timeMillis);
            }
        };
    }
}
