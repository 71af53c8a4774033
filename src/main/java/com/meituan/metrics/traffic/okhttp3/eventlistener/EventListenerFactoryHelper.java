/*
 * Turns any OkHttp EventListener.Factory, possibly null, into a CompositeEventListenerFactory,
 * then adds a factory or a fixed listener to it. toCompositeFactory never returns null. Both add
 * methods return the composite; a non-composite input is left unmodified, so only the returned
 * factory carries the addition.
 */
package com.meituan.metrics.traffic.okhttp3.eventlistener;

import okhttp3.EventListener;

public class EventListenerFactoryHelper {

    public static CompositeEventListenerFactory toCompositeFactory(EventListener.Factory factory) {
        CompositeEventListenerFactory compositeFactory = null;
        // Reusing an existing composite lets repeated adds build up in one object. Any other
        // non-null factory is kept inside a new composite.
        if (factory instanceof CompositeEventListenerFactory) {
            compositeFactory = (CompositeEventListenerFactory) factory;
        } else if (factory != null) {
            compositeFactory = new CompositeEventListenerFactory();
            compositeFactory.addFactory(factory);
        }
        // A null input arrives here with compositeFactory still null and yields an empty
        // composite.
        return compositeFactory != null ? compositeFactory : new CompositeEventListenerFactory();
    }

    /**
     * When factory is already a composite, that object is mutated and returned, so every holder of
     * it sees the new factory.
     */
    public static EventListener.Factory addFactory(EventListener.Factory factory, EventListener.Factory add) {
        CompositeEventListenerFactory compositeEventListenerFactory = toCompositeFactory(factory);
        compositeEventListenerFactory.addFactory(add);
        return compositeEventListenerFactory;
    }

    /**
     * The listener fills the second slot and displaces any non-metrics factory that was there.
     */
    public static EventListener.Factory addListener(EventListener.Factory factory, EventListener listener) {
        CompositeEventListenerFactory compositeEventListenerFactory = toCompositeFactory(factory);
        compositeEventListenerFactory.setListener(listener);
        return compositeEventListenerFactory;
    }
}
