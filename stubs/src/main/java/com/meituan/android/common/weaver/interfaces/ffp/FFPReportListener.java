// Stand-in for the maker's page-load (weaver) SDK: the listener of first-frame reports and the report (duration, page
// url, first-frame time, page start time, metrics).
package com.meituan.android.common.weaver.interfaces.ffp;

import java.util.Map;

public interface FFPReportListener {
    void onFFPReport(FFPReport report);

    interface FFPReport {
        long getDuration();

        String getPageUrl();

        long getFFPTime();

        long getPageStartTime();

        Map<String, String> getMetrics();
    }
}
