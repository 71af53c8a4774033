/*
 * Fans one SDK listener out to many bridge containers as JSON events. A subclass supplies
 * register, unregister and createListener. bindEvent lazily builds one shared callback wired to
 * EventResultDispatcher, registers it once, and records each container's event ids in
 * containerEvents. When the SDK fires, the dispatcher sends one publishPayload message per bound
 * id to each live container and prunes containers whose host activity is gone. unbindEvent drops
 * ids and unregisters the callback once no container remains; these methods change the shared
 * state only while holding the publisher's monitor.
 */
package com.sankuai.xm.im.bridge.publish;

import android.app.Activity;
import android.content.Context;

import com.sankuai.xm.base.lifecycle.LifecycleListener;
import com.sankuai.xm.base.lifecycle.LifecycleManager;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.bridge.base.BridgeContext;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public abstract class BridgePublisher<Callback> {

    /**
     * One listener per publisher, shared by every bound container. It is created on the first
     * bindEvent and kept after unregister, so a later bind re-registers the same object.
     */
    public Callback callback;
    /**
     * Set only when register returns true, and cleared only when unregister returns true.
     */
    public boolean registered = false;
    public final String event;
    /**
     * -1 when built through the one-argument constructor. Short.MIN_VALUE makes publishPayload
     * leave out channelId.
     */
    public final short channel;

    /**
     * Maps each container to the event ids it bound. unbindEvent removes an entry as soon as its
     * set becomes empty.
     */
    public final HashMap<BridgeContext, HashSet<String>> containerEvents = new HashMap<>();

    public BridgePublisher(String event) {
        this(event, (short) -1);
    }

    public BridgePublisher(String event, short channel) {
        this.event = event;
        this.channel = channel;
    }

    /**
     * Returns true only when eventId is newly added for this container. It fails on a null
     * container, an empty id, a dead host activity, a callback that cannot be created or
     * registered, or a duplicate id.
     */
    public synchronized boolean bindEvent(final BridgeContext container, final String eventId) {
        if (container == null || StringUtils.isEmpty(eventId)) {
            BridgeLog.warn("BridgePublisher::bindEvent event failed, event:%s, channel: %s, container: %s, eventId: %s",
                    event, channel, container, eventId);
            return false;
        }

        boolean checkHost = false;
        Activity activity = null;
        if (container.getHostRef() != null) {
            checkHost = true;
            activity = container.getHostRef().get();
        }

        // A container whose host activity is no longer valid is dropped with all its ids before
        // anything is registered.
        if (checkHost && !ActivityUtils.isValid(activity)) {
            unbindEvent(container, null);
            BridgeLog.warn("BridgePublisher::bindEvent event failed when host is invalid, event:%s, channel: %s, container: %s, eventId: %s",
                    event, channel, container, eventId);
            return false;
        }

        // Building the callback before register means a failed register leaves it in place. The
        // next bindEvent then retries registration with the same object.
        if (callback == null) {
            callback = createListener(new EventResultDispatcher());
        }
        if (callback == null) {
            BridgeLog.warn("BridgePublisher::bindEvent callback create failed, event:%s, channel: %s", event, channel);
            return false;
        }
        if (!registered) {
            if (register(getChannel(), callback)) {
                registered = true;
            }
            BridgeLog.info("BridgePublisher::bindEvent register, event:%s, channel: %s, register result: %s,",
                    event, getChannel(), registered);
        }
        if (!registered) {
            BridgeLog.warn("BridgePublisher::bindEvent callback is not registered, event:%s, channel: %s",
                    event, channel);
            return false;
        }

        HashSet<String> eventList = containerEvents.get(container);
        if (eventList == null) {
            eventList = new HashSet<>();
            // The destroy hook is added only when a container binds its first id, so each
            // container gets one hook. Containers without a host reference are cleaned up only by
            // an explicit unbind or when the dispatcher finds their set empty.
            if (checkHost && ActivityUtils.isValid(activity)) {
                // unbind everything of this container once its host activity is destroyed
                LifecycleManager.addListener(activity, new LifecycleListener<Activity>(activity) {
                    @Override
                    public void onDestroy(Context context) {
                        unbindEvent(container, null);
                        BridgeLog.info("BridgePublisher::bindEvent auto unregister when view destroy, event:%s, channel: %s, container: %s",
                                getEventOf(BridgePublisher.this), getChannelOf(BridgePublisher.this), container);
                        super.onDestroy(context);
                    }
                });
            }

            containerEvents.put(container, eventList);
        }

        // Binding the same id twice changes nothing: bind(c, "a") followed by bind(c, "a") returns
        // true, then false.
        if (eventList.contains(eventId)) {
            BridgeLog.warn("BridgePublisher::bindEvent duplicate event, event:%s, channel: %s, container: %s, eventId: %s",
                    event, channel, container, eventId);
            return false;
        }

        return eventList.add(eventId);
    }

    /**
     * A null eventId removes every id of the container. An unknown container returns true, since
     * nothing is left to unbind, and a named id that was not bound returns false.
     */
    public synchronized boolean unbindEvent(final BridgeContext container, final String eventId) {
        if (container == null) {
            BridgeLog.warn("BridgePublisher::unbindEvent container is null, event:%s, channel: %s",
                    event, channel);
            return false;
        }

        boolean result = false;

        HashSet<String> eventList = containerEvents.get(container);
        if (eventList == null) {
            BridgeLog.info("BridgePublisher::unbindEvent duplicate unbind, event:%s, channel: %s, container: %s",
                    event, channel, container);
            return true;
        } else {
            if (eventId == null) {
                BridgeLog.info("BridgePublisher::unbindEvent unbind all event, event:%s, channel: %s, container: %s",
                        event, channel, container);
                eventList.clear();
                result = true;
            } else {
                result = eventList.remove(eventId);
            }
        }

        if (CollectionUtils.isEmpty(eventList)) {
            containerEvents.remove(container);
            BridgeLog.info("BridgePublisher::unbindEvent container's event is all removed, event:%s, channel: %s, container: %s",
                    event, channel, container);
        }

        // Unregisters only after the last container leaves. With containers A and B bound,
        // unbinding A keeps the listener registered and unbinding B unregisters it. If unregister
        // returns false, registered stays true.
        if (containerEvents.isEmpty()) {
            if (registered && callback != null) {
                BridgeLog.info("BridgePublisher::unbindEvent the last container's event is all unbinding event is unregistered, event:%s, channel: %s",
                        event, channel);

                if (unregister(getChannel(), callback)) {
                    registered = false;
                    BridgeLog.info("BridgePublisher::unbindEvent event is unregistered, event:%s, channel: %s",
                            event, channel);
                }
            }
        }

        BridgeLog.info("BridgePublisher::unbindEvent , event:%s, channel: %s, container: %s, result: %s",
                event, channel, container, result);
        return result;
    }

    /**
     * Given to createListener for the shared callback, so every SDK result for this publisher
     * passes through publish here.
     */
    public class EventResultDispatcher implements ProtoResultPublisher {

        @Override
        public void publish(JSONObject jsonObject) {
            synchronized (BridgePublisher.this) {
                // Invalid containers are collected and unbound after the loop, because unbindEvent
                // removes map entries and would break iteration over containerEvents. The
                // re-entrant monitor lets unbindEvent run inside this block.
                HashSet<BridgeContext> invalidContainer = new HashSet<>();
                for (Map.Entry<BridgeContext, HashSet<String>> entry : containerEvents.entrySet()) {
                    BridgeContext container = entry.getKey();
                    HashSet<String> eventIds = entry.getValue();
                    // A container is dropped if its host activity is invalid or it has no ids.
                    // Otherwise each bound id gets its own message, and the local event here is
                    // that id, not the field.
                    if ((container.getHostRef() != null && !ActivityUtils.isValid(container.getHostRef().get())) ||
                            CollectionUtils.isEmpty(eventIds)) {
                        invalidContainer.add(container);
                    } else {
                        for (String event : eventIds) {
                            sendEvent(BridgePublisher.this, container.getPublisher(), event, jsonObject);
                        }
                    }
                }

                for (BridgeContext container : invalidContainer) {
                    BridgeLog.info("BridgePublisher::EventResultDispatcher unbind all event for container: %s", container);
                    unbindEvent(container, null);
                }
            }
        }
    }

    public static void sendEvent(BridgePublisher publisher, ProtoResultPublisher resultPublisher,
                                 String eventId, JSONObject param) {
        publisher.publishPayload(resultPublisher, eventId, param);
    }

    /**
     * Wraps param as channelId, action, idIMEvent and detail. For channel 3, action
     * "dxsdk.messages" and id "e1", the container receives
     * {"channelId":3,"action":"dxsdk.messages","idIMEvent":"e1","detail":param}. An empty id
     * leaves idIMEvent out, and any exception from building or publishing is logged and swallowed.
     */
    public final void publishPayload(ProtoResultPublisher resultPublisher, String eventId, JSONObject param) {
        JSONObject jObject = new JSONObject();
        try {
            // Short.MIN_VALUE is the channel getPublisherCallback uses.
            if (getChannel() != Short.MIN_VALUE) {
                jObject.put("channelId", getChannel());
            }
            jObject.put("action", getEvent());
            if (!StringUtils.isEmpty(eventId)) {
                jObject.put("idIMEvent", eventId);
            }
            jObject.put("detail", param);

            resultPublisher.publish(jObject);
        } catch (Exception e) {
            BridgeLog.error("put inner param failed, channel: %s", getChannel());
        }
    }

    /**
     * Returns false for a container that has no bound ids.
     */
    public synchronized boolean isBound(BridgeContext container, String eventId) {
        HashSet<String> eventIds = containerEvents.get(container);
        if (eventIds == null) {
            return false;
        }

        return eventIds.contains(eventId);
    }

    /**
     * 根据Context或Container，创建对应的Callback
     */
    public Callback createCallback(BridgeContext container) {
        // Yields a listener that this publisher neither registers nor tracks, so the caller owns
        // it. Its results go straight to the container with a null id, so idIMEvent is left out; a
        // null container yields null.
        if (container != null) {
            return createListener(new ProtoResultPublisher() {
                @Override
                public void publish(JSONObject result) {
                    sendEvent(BridgePublisher.this, container.getPublisher(), null, result);
                }
            });
        } else {
            return null;
        }
    }

    /**
     * 注册监听
     */
    public abstract boolean register(short channel, Callback callback);

    /**
     * 注销监听
     */
    public abstract boolean unregister(short channel, Callback callback);

    /**
     * 创建listener，具体的业务自己定义实现
     */
    public abstract Callback createListener(ProtoResultPublisher publisher);

    /**
     * Static accessors that the destroy hook in bindEvent uses to read this publisher's event and
     * channel.
     */
    public static short getChannelOf(BridgePublisher publisher) {
        return publisher.channel;
    }

    public static String getEventOf(BridgePublisher publisher) {
        return publisher.event;
    }

    public final short getChannel() {
        return channel;
    }

    public final String getEvent() {
        return event;
    }

    public boolean isRegistered() {
        return registered;
    }
}
