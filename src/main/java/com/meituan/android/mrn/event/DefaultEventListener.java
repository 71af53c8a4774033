/*
 * Abstract listener base that permits every event by having allowEvent return true, and leaves the
 * other interface methods to subclasses.
 */
package com.meituan.android.mrn.event;

import com.meituan.android.mrn.utils.event.EventInterceptor;
import com.meituan.android.mrn.utils.event.EventListener2;

public abstract class DefaultEventListener<L, O> implements EventListener2<L, O>, EventInterceptor {

    @Override
    public boolean allowEvent(String eventName, Object arg1, Object arg2) {
        return true;
    }
}
