package com.meituan.android.mrn.utils.event;

import java.util.Collection;

/**
 * A registered listener. getListeners names the event types it takes; null takes every type of
 * its group.
 */
public interface EventListener extends IListener {

    Collection<EventListener2> getListeners();
}
