/*
 * Bridges container events to a React Native LifecycleEventListener. attach builds an event key
 * from the root view tag and the container group, registers an adapter under that key and calls
 * onHostResume right away. After that, the adapter turns appear into resume, disappear into pause
 * and release into destroy. The release handler also unregisters the adapter from the event bus.
 */
package com.meituan.android.mrn.event.listeners;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ReactRoot;
import com.facebook.react.uimanager.r0;
import com.meituan.android.mrn.event.EventCenter;
import com.meituan.android.mrn.utils.event.EventListener;
import com.meituan.android.mrn.utils.event.EventListener2;

import java.util.Collection;

public class LifecycleBinder {

    // Forwards the container lifecycle events of the root view to the given listener
    public static void attach(final r0 rootView, LifecycleEventListener listener) {
        // Nothing is registered when either argument is null or the root view has no root node;
        // the listener then never receives any callback.
        if (rootView == null || listener == null) {
            return;
        }

        ReactRoot node = rootView.a();
        if (node == null) {
            return;
        }

        String key = EventCenter.eventKey(node.getRootViewTag(), IRNContainerListener.EVENT_GROUP);

        EventCenter.eventBus.register(key, new LifecycleListenerAdapter(listener));
        // Resumes at once, because the container may already be visible and no appear event would
        // arrive to do it.
        listener.onHostResume();
    }

    public static class LifecycleListenerAdapter implements IRNContainerListener, EventListener {
        public LifecycleEventListener listener;

        public LifecycleListenerAdapter(LifecycleEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onContainerDidAppear(ContainerDidAppearEvent event) {
            if (listener == null) {
                return;
            }

            listener.onHostResume();
        }

        @Override
        public void onContainerWillDisappear(ContainerWillDisappearEvent event) {
            if (listener == null) {
                return;
            }
            listener.onHostPause();
        }

        @Override
        public void onContainerWillRelease(ContainerWillReleaseEvent event) {
            // The key here is rebuilt from the event's page id; the adapter is removed only if
            // this produces the same key it was registered under in attach.
            String key = EventCenter.eventKey(event.getPageId(), EVENT_GROUP);

            // Unregisters before the null check, so the adapter leaves the bus even when it has no
            // listener to notify.
            EventCenter.eventBus.unregister(key, this);
            if (listener == null) {
                return;
            }
            listener.onHostDestroy();
        }

        @Override
        public Collection<EventListener2> getListeners() {
            return null;
        }
    }
}
