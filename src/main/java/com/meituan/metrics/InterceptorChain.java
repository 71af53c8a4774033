/*
 * Composite interceptor that passes onBegin and onEnd to each non-null interceptor in list order.
 * A null event is dropped without any call.
 */
package com.meituan.metrics;

import com.meituan.metrics.interceptor.MetricsInterceptor;
import com.meituan.metrics.model.MetricsEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Interceptor链
 */
public class InterceptorChain implements MetricsInterceptor {

    /**
     * CopyOnWriteArrayList accepts null entries, which the loops skip. Interceptors added during a
     * dispatch are only seen by the next event.
     */
    public final List<MetricsInterceptor> interceptors = new CopyOnWriteArrayList<>();

    @Override
    public void onBegin(MetricsEvent event) {
        if (interceptors == null || event == null) return;
        for (MetricsInterceptor interceptor : interceptors) {
            if (interceptor == null) continue;
            interceptor.onBegin(event);
        }
    }

    @Override
    public void onEnd(MetricsEvent event) {
        if (interceptors == null || event == null) return;
        for (MetricsInterceptor interceptor : interceptors) {
            if (interceptor == null) continue;
            interceptor.onEnd(event);
        }
    }
}
