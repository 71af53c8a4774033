/*
 * Declares the container lifecycle callbacks that global MRN listeners implement, and the event
 * types that carry them. Every type built on ContainerEventType reports the group
 * "MRNContainerListener", so posting under a key of that group reaches these listeners.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.BaseEventListener;
import com.meituan.android.mrn.event.ContainerEvent;

/**
 * Container create, appear, disappear and release callbacks of the global MRN listeners.
 */
public interface IMRNContainerListener {
    String EVENT_GROUP = "MRNContainerListener";

    /**
     * Posting this type calls onContainerWillCreate on each target that the event center lets
     * through.
     */
    ContainerEventType<WillCreateEvent> EVENT_WILL_CREATE = new ContainerEventType<WillCreateEvent>() {
        @Override
        public void dispatch(String eventName, IMRNContainerListener target, WillCreateEvent event) {
            target.onContainerWillCreate(event);
        }
    };

    void onContainerWillCreate(WillCreateEvent event);

    void onContainerDidAppear(DidAppearEvent event);

    void onContainerWillDisappear(WillDisappearEvent event);

    void onContainerWillRelease(WillReleaseEvent event);

    /**
     * Fixes the target type and the group for container event types, so a subclass only has to
     * write dispatch.
     */
    abstract class ContainerEventType<O> extends BaseEventListener<IMRNContainerListener, O> {

        @Override
        public String getEventGroup() {
            return EVENT_GROUP;
        }
    }

    class WillCreateEvent extends ContainerEvent {
    }

    class DidAppearEvent extends ContainerEvent {
    }

    class WillDisappearEvent extends ContainerEvent {
    }

    class WillReleaseEvent extends ContainerEvent {
    }
}
