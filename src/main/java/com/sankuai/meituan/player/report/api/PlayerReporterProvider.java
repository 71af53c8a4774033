package com.sankuai.meituan.player.report.api;

import android.content.Context;

/**
 * The session reporter: the reporter ReportFactory loaded, when it is one.
 */
public class PlayerReporterProvider {

    public static void init(Context context) {
        ReportFactory.tryLoad(context);
    }

    public static PlayerReporter getReporter() {
        VodReportCallback reporter = ReportFactory.getReporter();
        return reporter instanceof PlayerReporter ? (PlayerReporter) reporter : null;
    }
}
