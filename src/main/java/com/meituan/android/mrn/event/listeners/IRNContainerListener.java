/*
 * Declares the container appear, disappear and release callbacks and one event type for each of
 * them, all grouped under EVENT_GROUP. Each event type's dispatch calls the matching callback on
 * the target. Each type also overrides interceptEvent to return true for every event name, target
 * and event. The three event classes have no fields of their own; they exist only to tell the
 * events apart by type, and each carries whatever its ReactContextEvent base holds.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.DefaultEventListener;
import com.meituan.android.mrn.event.ReactContextEvent;

public interface IRNContainerListener {
    String EVENT_GROUP = "RNContainerListener";

    /**
     * interceptEvent here returns true regardless of its arguments, as it does in the release and
     * disappear types below.
     */
    ContainerEventType<ContainerDidAppearEvent> EVENT_DID_APPEAR = new ContainerEventType<ContainerDidAppearEvent>() {
        @Override
        public boolean interceptEvent(String eventName, Object target, Object event) {
            return true;
        }

        @Override
        public void dispatch(String eventName, IRNContainerListener target, ContainerDidAppearEvent event) {
            target.onContainerDidAppear(event);
        }
    };

    ContainerEventType<ContainerWillDisappearEvent> EVENT_WILL_DISAPPEAR = new ContainerEventType<ContainerWillDisappearEvent>() {
        @Override
        public boolean interceptEvent(String eventName, Object target, Object event) {
            return true;
        }

        @Override
        public void dispatch(String eventName, IRNContainerListener target, ContainerWillDisappearEvent event) {
            target.onContainerWillDisappear(event);
        }
    };

    /**
     * Release is the last of the three callbacks; LifecycleBinder's adapter unregisters itself
     * when it receives this event.
     */
    ContainerEventType<ContainerWillReleaseEvent> EVENT_WILL_RELEASE = new ContainerEventType<ContainerWillReleaseEvent>() {
        @Override
        public boolean interceptEvent(String eventName, Object target, Object event) {
            return true;
        }

        @Override
        public void dispatch(String eventName, IRNContainerListener target, ContainerWillReleaseEvent event) {
            target.onContainerWillRelease(event);
        }
    };

    void onContainerDidAppear(ContainerDidAppearEvent event);

    void onContainerWillDisappear(ContainerWillDisappearEvent event);

    void onContainerWillRelease(ContainerWillReleaseEvent event);

    /**
     * Unlike the bundle and activity-result types, this base extends DefaultEventListener rather
     * than BaseEventListener.
     */
    abstract class ContainerEventType<O> extends DefaultEventListener<IRNContainerListener, O> {

        @Override
        public String getEventGroup() {
            return EVENT_GROUP;
        }
    }

    class RNContainerEvent extends ReactContextEvent {

    }

    class ContainerDidAppearEvent extends RNContainerEvent {

    }

    class ContainerWillDisappearEvent extends RNContainerEvent {

    }

    class ContainerWillReleaseEvent extends RNContainerEvent {

    }
}
