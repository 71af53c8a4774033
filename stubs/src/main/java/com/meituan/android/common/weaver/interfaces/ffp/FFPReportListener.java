// Stand-in for the maker's page-load (weaver) SDK: the listener of first-frame reports and the report (a: duration,
// b: page url, c: first-frame time, d: page start time, e: metrics).
package com.meituan.android.common.weaver.interfaces.ffp;

import java.util.Map;

public interface FFPReportListener {
    void onFFPReport(a_2 report);

    interface a_2 {
        long a();

        String b();

        long c();

        long d();

        Map<String, String> e();
    }
}
