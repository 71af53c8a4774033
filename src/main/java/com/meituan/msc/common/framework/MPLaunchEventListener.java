/*
 * Receives named launch events, optionally with the time they occurred.
 */
package com.meituan.msc.common.framework;

public interface MPLaunchEventListener {
    void onEvent(String eventName);

    void onEvent(String eventName, long timestamp);
}
