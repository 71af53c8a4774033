package com.meituan.msi;

import com.meituan.msi.event.MsiEventListener;

/**
 * The listener side of MsiEventCenter, under the names some callers use.
 */
public class MsiEventManager extends MsiEventCenter {
    public static void addEventListener(String eventName, String category, MsiEventListener listener) {
        subscribe(eventName, category, listener);
    }

    public static void removeEventListener(String eventName, String category, MsiEventListener listener) {
        unsubscribe(eventName, category, listener);
    }
}
