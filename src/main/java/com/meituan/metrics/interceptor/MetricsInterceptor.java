package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.MetricsEvent;

/**
 * Sees each metrics event when it begins and when it ends.
 */
public interface MetricsInterceptor {
    void onBegin(MetricsEvent event);

    void onEnd(MetricsEvent event);
}
