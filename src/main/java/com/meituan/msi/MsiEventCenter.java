/*
 * Keeps listener lists per category and event name, and delivers each dispatched event to the
 * listeners of that key. Subscribing creates a key's list on first use and never removes it, so
 * unsubscribing only empties it. Dispatch logs the listener count, stamps the event with a fresh
 * trace id and runs delivery through the main-thread handler unless it is already on the main
 * thread.
 */
package com.meituan.msi;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meituan.msi.event.MsiEventListener;
import com.meituan.msi.log.MsiLog;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide events between the host and its containers, by name and category. Listeners run on the
 * main thread: directly when dispatch is called there, else posted to it.
 */
public class MsiEventCenter {
    public static final Map<String, List<MsiEventListener>> listeners = new ConcurrentHashMap<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String key(String eventName, String category) {
        // Example: category "app" and event "onShow" give "app/onShow"; a null category gives
        // "null/onShow".
        return category + "/" + eventName;
    }

    public static void subscribe(String eventName, String category, MsiEventListener listener) {
        if (eventName == null || listener == null) {
            return;
        }
        List<MsiEventListener> list = listeners.get(key(eventName, category));
        if (list == null) {
            // Re-checks under the map's lock so two threads subscribing to a new key share one
            // list instead of one overwriting the other's.
            synchronized (listeners) {
                list = listeners.get(key(eventName, category));
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listeners.put(key(eventName, category), list);
                }
            }
        }
        // The same listener is added only once per key, so it is not called twice per event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void unsubscribe(String eventName, String category, MsiEventListener listener) {
        List<MsiEventListener> list = listeners.get(key(eventName, category));
        if (list != null) {
            list.remove(listener);
        }
    }

    public static void dispatch(final String eventName, final String category, final JsonObject data) {
        final List<MsiEventListener> list = listeners.get(key(eventName, category));
        // Logs even when there are no listeners, which records dispatches nobody receives.
        MsiLog.info("MsiEventCenter dispatch " + category + "/" + eventName + ", listeners: " + (list == null ? 0 : list.size()));
        if (list == null || list.isEmpty()) {
            return;
        }
        // One trace id per dispatch, shared by every listener that receives it.
        final String traceId = UUID.randomUUID().toString();
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                // CopyOnWriteArrayList iterates a snapshot, so a listener unsubscribing inside
                // onEvent does not disturb this loop.
                for (MsiEventListener listener : list) {
                    listener.onEvent(eventName, category, data, traceId);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
    }
}
