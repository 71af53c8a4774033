package com.meituan.metrics.traffic.okhttp3.eventlistener;

import okhttp3.EventListener;

/**
 * The metrics' OkHttp3 call events.
 */
public class OkHttp3EventListener extends EventListener {

    /**
     * Marks the metrics' own listener factory, which CompositeEventListenerFactory puts first.
     */
    public abstract static class ListenerFactory implements EventListener.Factory {
    }
}
