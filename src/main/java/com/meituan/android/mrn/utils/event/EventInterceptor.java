package com.meituan.android.mrn.utils.event;

/**
 * allowEvent decides whether an event reaches a target; interceptEvent, whether the targets after
 * it still get the event.
 */
public interface EventInterceptor {

    boolean allowEvent(String eventName, Object target, Object event);

    boolean interceptEvent(String eventName, Object target, Object event);
}
