package com.meituan.msi.dispather;

/**
 * Container events (e.g. "onConfigurationChanged") passed on to APIs and modules. Implementers
 * write either form; each reaches the other.
 */
public interface IContainerEvent {
    default void dispatchEvent(String event, Object param) {
        onEvent(event, param);
    }

    default void onEvent(String event, Object param) {
    }
}
