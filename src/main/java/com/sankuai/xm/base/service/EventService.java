package com.sankuai.xm.base.service;

import com.sankuai.xm.base.callback.OnEventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Streams of SDK events by event class; a listener may take the events of one channel only.
 */
public class EventService {
    private final Map<Class<?>, Event<?>> mEvents = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> Event<T> getEvent(Class<T> type) {
        Event<T> e = (Event<T>) mEvents.get(type);
        if (e == null) {
            e = new Event<>();
            mEvents.put(type, e);
        }
        return e;
    }

    /**
     * An event stream.
     */
    public static class Event<T> {
        private final CopyOnWriteArrayList<Object[]> mListeners = new CopyOnWriteArrayList<>();

        public Channel<T> forChannel(short channel) {
            return new Channel<>(this, channel);
        }

        public void addListener(OnEventListener<T> listener) {
            mListeners.add(new Object[]{listener, null});
        }

        public void removeListener(OnEventListener<T> listener) {
            for (Object[] o : mListeners) {
                if (o[0] == listener) {
                    mListeners.remove(o);
                }
            }
        }

        /**
         * Tells the listeners of the channel (and those of every channel) until one consumes it.
         */
        @SuppressWarnings("unchecked")
        public void post(T event, short channel) {
            for (Object[] o : mListeners) {
                if (o[1] == null || (Short) o[1] == channel || (Short) o[1] == -1) {
                    if (((OnEventListener<T>) o[0]).onEvent(event)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The listeners of one channel of a stream.
     */
    public static class Channel<T> {
        private final Event<T> mEvent;
        private final short mChannel;

        Channel(Event<T> event, short channel) {
            mEvent = event;
            mChannel = channel;
        }

        public void addListener(OnEventListener<T> listener) {
            mEvent.mListeners.add(new Object[]{listener, mChannel});
        }
    }
}
