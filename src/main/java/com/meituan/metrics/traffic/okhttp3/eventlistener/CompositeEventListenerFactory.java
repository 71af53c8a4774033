/*
 * Builds one CompositeEventListener per Call from at most two factories kept in fixed slots.
 * create queries the first slot and then the second, so the first factory's listener receives each
 * event before the second's. A later non-metrics factory, or a setListener call, replaces whatever
 * the second slot held.
 */
package com.meituan.metrics.traffic.okhttp3.eventlistener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;

public class CompositeEventListenerFactory implements EventListener.Factory {

    public EventListener.Factory firstFactory;

    public EventListener.Factory secondFactory;

    // The metrics factory takes the first slot, any other factory the second
    public void addFactory(EventListener.Factory factory) {
        if (factory instanceof OkHttp3EventListener.ListenerFactory) {
            this.firstFactory = factory;
        } else {
            this.secondFactory = factory;
        }
    }

    @Override
    public EventListener create(Call call) {
        List<EventListener> listeners = new ArrayList<>();
        // Empty slots are skipped; with both null the composite gets an empty list and forwards
        // nothing.
        if (firstFactory != null) {
            EventListener listener = firstFactory.create(call);
            listeners.add(listener);
        }
        if (secondFactory != null) {
            EventListener listener = secondFactory.create(call);
            listeners.add(listener);
        }
        return new CompositeEventListener(listeners);
    }

    /**
     * The wrapper returns this same listener instance for every Call, so it gets events from all
     * calls made through this factory.
     */
    public void setListener(EventListener listener) {
        this.secondFactory = new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return listener;
            }
        };
    }
}
