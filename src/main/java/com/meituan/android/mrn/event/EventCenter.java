/*
 * Keeps listeners in lists keyed by a string, either an event group alone or a group joined with a
 * page id, and posts typed events to them. Global listeners come in through register(MRNListener),
 * which files each one under its own group, and loadListenerRegisters pulls them from
 * ServiceLoader once. post walks a snapshot of one key's list and filters by the types each
 * listener accepts and by the event type's interceptor. It runs each delivery inline, or on one
 * background thread.
 */
package com.meituan.android.mrn.event;

import android.util.Log;

import com.meituan.android.mrn.utils.event.EventInterceptor;
import com.meituan.android.mrn.utils.event.EventListener;
import com.meituan.android.mrn.utils.event.EventListener2;
import com.meituan.android.mrn.utils.event.IListener;
import com.meituan.android.mrn.utils.event.AsyncEventListener;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The MRN event center: listeners by key (a group, or a group with a page id) and the posting of
 * events to them.
 */
public class EventCenter {

    private static final String TAG = "EventCenter";

    public static final EventCenter eventBus = new EventCenter();

    private static volatile boolean registersLoaded = false;

    private final Map<String, List<IListener>> listeners = new ConcurrentHashMap<>();
    /**
     * A single worker thread, so async deliveries run in the order they were queued.
     */
    private final ExecutorService asyncExecutor = Jarvis.newSingleThreadExecutor("mrn_event");

    /**
     * Group first, then page id: eventKey(3, "MRNContainerListener") gives
     * "MRNContainerListener_3".
     */
    public static String eventKey(int pageId, String eventGroup) {
        return eventGroup + "_" + pageId;
    }

    /**
     * Registers a global listener under its event group.
     */
    public static void register(MRNListener listener) {
        if (listener != null) {
            eventBus.register(listener.getEventGroup(), listener);
        }
    }

    /**
     * Registers the global listeners that IMRNListenerRegister implementations supply, once.
     */
    public static synchronized void loadListenerRegisters() {
        if (registersLoaded) {
            return;
        }
        // The flag is set before loading, so a repeated call does nothing, even if the first load
        // threw partway.
        registersLoaded = true;
        List<IMRNListenerRegister> registers = ServiceLoader.loadInstances(IMRNListenerRegister.class, null);
        if (registers == null) {
            return;
        }
        for (IMRNListenerRegister register : registers) {
            Collection<IListener> list = register.getListeners();
            if (list == null) {
                continue;
            }
            for (IListener listener : list) {
                // Only MRNListener entries have a group to file under; other listeners in the
                // collection are skipped.
                if (listener instanceof MRNListener) {
                    register((MRNListener) listener);
                }
            }
        }
    }

    public void register(String key, IListener listener) {
        if (key == null || listener == null) {
            return;
        }
        // A key's list is created on its first registration and stays in the map after unregister
        // empties it.
        List<IListener> list = listeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(key, list);
        }
        // A listener already in the list (by equals) is not added again, so it gets each event
        // once per key.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(String key, IListener listener) {
        List<IListener> list = key == null ? null : listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Posts an event of the given type to the listeners of key.
     */
    public <L, O> void post(String key, String eventName, EventListener2<L, O> type, O event) {
        // Nothing is posted for a null key, a key with no listeners, or a null type.
        List<IListener> list = key == null ? null : listeners.get(key);
        if (list == null || type == null) {
            return;
        }
        // The loop iterates a copy, so a listener that registers or unregisters during delivery
        // does not change this round.
        for (IListener listener : new ArrayList<>(list)) {
            if (listener instanceof EventListener) {
                Collection<EventListener2> accepted = ((EventListener) listener).getListeners();
                // A listener that names its accepted types gets only those; a null collection lets
                // every type through.
                if (accepted != null && !accepted.contains(type)) {
                    continue;
                }
            }
            // A false allowEvent skips only this listener, and the loop moves on to the next one.
            if (type instanceof EventInterceptor && !((EventInterceptor) type).allowEvent(eventName, listener, event)) {
                continue;
            }
            // A delivery goes to the background thread only when the listener lists this exact
            // type among its async events. Otherwise it finishes on the posting thread before the
            // next listener is tried.
            if (listener instanceof AsyncEventListener && ((AsyncEventListener) listener).getAsyncEvents() != null
                    && ((AsyncEventListener) listener).getAsyncEvents().contains(type)) {
                asyncExecutor.execute(() -> dispatch(type, eventName, listener, event));
            } else {
                dispatch(type, eventName, listener, event);
            }
            // interceptEvent is checked after dispatch, so this listener still gets the event,
            // even when its delivery was only queued. A true result stops delivery to every
            // listener after it.
            if (type instanceof EventInterceptor && ((EventInterceptor) type).interceptEvent(eventName, listener, event)) {
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <L, O> void dispatch(EventListener2<L, O> type, String eventName, IListener listener, O event) {
        try {
            // The cast to L is unchecked, so a listener of the wrong kind fails inside
            // type.dispatch as a ClassCastException. That failure is logged and not thrown to the
            // poster, or to the worker thread on the async path.
            type.dispatch(eventName, (L) listener, event);
        } catch (ClassCastException e) {
            Log.w(TAG, "listener " + listener + " does not take " + eventName);
        }
    }
}
