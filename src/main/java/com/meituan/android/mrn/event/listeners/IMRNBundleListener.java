/*
 * Defines the bundle-fetch event contract: a listener interface with one callback, a shared event
 * type that routes dispatch to that callback, and the event class that carries the fetch result.
 * EVENT_BUNDLE_DID_FETCH ties all of them together. An event bus can look up listeners by
 * EVENT_GROUP and then call dispatch, which forwards the event to onBundleDidFetch.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.BaseEventListener;
import com.meituan.android.mrn.event.ContainerEvent;

public interface IMRNBundleListener {
    String EVENT_GROUP = "MRNBundleListener";

    /**
     * Shared event-type instance whose dispatch simply forwards the typed event to the target's
     * callback.
     */
    BundleEventType<BundleFetchEvent> EVENT_BUNDLE_DID_FETCH = new BundleEventType<BundleFetchEvent>() {
        @Override
        public void dispatch(String eventName, IMRNBundleListener target, BundleFetchEvent event) {
            target.onBundleDidFetch(event);
        }
    };

    void onBundleDidFetch(BundleFetchEvent event);

    /**
     * Fixes the event group for every bundle event type, so dispatch only reaches listeners
     * registered under that group.
     */
    abstract class BundleEventType<O> extends BaseEventListener<IMRNBundleListener, O> {

        @Override
        public String getEventGroup() {
            return EVENT_GROUP;
        }
    }

    class BundleEvent extends ContainerEvent {

    }

    class BundleFetchEvent extends BundleEvent {
        /**
         * Both flags start false and stay false unless a setter or a direct field write changes
         * them.
         */
        public boolean fetched = false;
        public boolean cached = false;

        public boolean getFetched() {
            return fetched;
        }

        public void setFetched(boolean fetched) {
            this.fetched = fetched;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }
    }

}
