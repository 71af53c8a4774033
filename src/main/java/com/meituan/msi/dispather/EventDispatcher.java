package com.meituan.msi.dispather;

import com.meituan.msi.log.MsiLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends events from APIs and modules to the container's listeners. An event is named by scope and
 * name; without a scope it goes to "default".
 */
public class EventDispatcher {
    public interface EventListener {
        void onEvent(String scope, String name, Object data);
    }

    public final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    public void addEventListener(EventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    public void dispatchEvent(String scope, String name, Object data) {
        MsiLog.info("dispatch event " + scope + "." + name);
        for (EventListener listener : eventListeners) {
            listener.onEvent(scope, name, data);
        }
    }

    public void dispatchEvent(String name, Object data) {
        dispatchEvent("default", name, data);
    }

    public void publish(String name, Object data) {
        dispatchEvent("default", name, data);
    }

    /**
     * data is the event already turned into JSON text.
     */
    public void dispatchInner(String name, String data) {
        dispatchEvent("default", name, data);
    }
}
