package com.meituan.android.mrn.utils.event;

import java.util.Collection;

/**
 * A listener that takes the event types it names off the posting thread.
 */
public interface c_2 {

    Collection<EventListener2> getAsyncEvents();
}
