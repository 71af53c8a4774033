package com.sankuai.xm.base.callback;

/**
 * Listener of one kind of SDK event; returning true stops the event from reaching later listeners.
 */
public interface OnEventListener<T> {
    boolean onEvent(T event);
}
