package com.meituan.metrics.traffic.okhttp3.eventlistener;

import okhttp3.EventListener;

public class EventListenerFactoryHelper {

    public static CompositeEventListenerFactory toCompositeFactory(EventListener.Factory factory) {
        CompositeEventListenerFactory compositeFactory = null;
        // Reusing an existing composite lets repeated adds build up in one object. Any other
        // factory, including null, is dropped and a new composite is started.
        if (factory instanceof CompositeEventListenerFactory) {
            compositeFactory = (CompositeEventListenerFactory) factory;
        }
        return compositeFactory != null ? compositeFactory : new CompositeEventListenerFactory();
    }

    public static EventListener.Factory addFactory(EventListener.Factory factory, EventListener.Factory add) {
        CompositeEventListenerFactory compositeEventListenerFactory = toCompositeFactory(factory);
        compositeEventListenerFactory.addFactory(add);
        return compositeEventListenerFactory;
    }

    public static EventListener.Factory addListener(EventListener.Factory factory, EventListener listener) {
        CompositeEventListenerFactory compositeEventListenerFactory = toCompositeFactory(factory);
        // This overwrites any factory added earlier to the second slot.
        compositeEventListenerFactory.setListener(listener);
        return compositeEventListenerFactory;
    }
}
