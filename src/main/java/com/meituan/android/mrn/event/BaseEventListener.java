/*
 * Abstract listener base that gives the two interceptor checks fixed defaults for any event name
 * and arguments: allowEvent returns true and interceptEvent returns false. Subclasses override
 * either.
 */
package com.meituan.android.mrn.event;

import com.meituan.android.mrn.utils.event.EventInterceptor;
import com.meituan.android.mrn.utils.event.EventListener2;

public abstract class BaseEventListener<L, O> implements EventListener2<L, O>, EventInterceptor {

    @Override
    public boolean allowEvent(String eventName, Object arg1, Object arg2) {
        return true;
    }

    @Override
    public boolean interceptEvent(String eventName, Object arg1, Object arg2) {
        return false;
    }
}
