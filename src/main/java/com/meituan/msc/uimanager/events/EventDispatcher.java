package com.meituan.msc.uimanager.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of a page's native views to the listeners that deliver them (the renderer's
 * JS side).
 */
public class EventDispatcher {
    public interface Listener {
        void onEvent(Event event);
    }

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void dispatchEvent(Event event) {
        if (event == null) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
