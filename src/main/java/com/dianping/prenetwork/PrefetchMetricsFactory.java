package com.dianping.prenetwork;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitorService;

/**
 * A metrics monitor for the prefetch availability report, under the app's id.
 */
public final class PrefetchMetricsFactory {

    private PrefetchMetricsFactory() {
    }

    public static MetricMonitorService create(Context context) {
        String appId = PrefetchValueResolver.getAppIdString();
        return new MetricMonitorService(TextUtils.isEmpty(appId) ? 0 : Integer.parseInt(appId), context, "");
    }
}
