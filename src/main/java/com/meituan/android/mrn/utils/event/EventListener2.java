package com.meituan.android.mrn.utils.event;

/**
 * An event type: its group, and how one event of it reaches a listener of type L.
 */
public interface EventListener2<L, O> {

    String getEventGroup();

    void dispatch(String eventName, L target, O event);
}
