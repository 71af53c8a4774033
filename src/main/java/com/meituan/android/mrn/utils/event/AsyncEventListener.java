package com.meituan.android.mrn.utils.event;

import java.util.Collection;

/**
 * A listener that takes the event types it names off the posting thread.
 */
public interface AsyncEventListener {

    Collection<EventListener2> getAsyncEvents();
}
