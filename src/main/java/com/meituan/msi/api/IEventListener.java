/*
 * Receives events of type T, one call per event.
 */
package com.meituan.msi.api;

public interface IEventListener<T> {
    void onEvent(T event);
}
