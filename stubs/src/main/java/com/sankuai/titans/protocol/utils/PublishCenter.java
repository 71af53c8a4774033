// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.protocol.utils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native-to-page events: publish hands (action, data) to every subscriber of the action (the open
 * pages subscribe through the bridge).
 */
public final class PublishCenter {

    public interface Subscriber {
        void onEvent(String action, JSONObject data);
    }

    private static final PublishCenter INSTANCE = new PublishCenter();

    private final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();

    private PublishCenter() {
    }

    public static PublishCenter getInstance() {
        return INSTANCE;
    }

    public void subscribe(String action, Subscriber subscriber) {
        subscribers.computeIfAbsent(action, key -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void unsubscribe(String action, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(action);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void publish(String action, JSONObject data) {
        List<Subscriber> list = action == null ? null : subscribers.get(action);
        if (list == null) {
            return;
        }
        for (Subscriber subscriber : list) {
            subscriber.onEvent(action, data);
        }
    }
}
