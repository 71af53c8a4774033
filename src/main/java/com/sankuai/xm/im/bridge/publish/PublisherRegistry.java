/*
 * Creates publishers by action name and keeps a process-wide map of them keyed by action and
 * channel. createPublisher is a factory only. Callers put instances in the map with
 * registerPublisher, then find or remove them with the same event and channel.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.bridge.base.BridgeContext;

import java.util.HashMap;
import java.util.Map;

public class PublisherRegistry {
    /**
     * Keys are "event_channel" strings from buildKey. The three synchronized methods below lock on
     * the class, though the map itself is public.
     */
    public static final Map<String, BridgePublisher> publishers = new HashMap<>();

    /**
     * Builds a throwaway publisher on channel Short.MIN_VALUE, so its payloads omit channelId, and
     * returns a caller-owned listener from createCallback. Returns null for an unknown event or a
     * null context; type.cast throws ClassCastException if type does not match the listener class.
     */
    public static <T> T getPublisherCallback(Class<T> type, String event, BridgeContext context) {
        BridgePublisher publisher = createPublisher(event, Short.MIN_VALUE);
        if (publisher != null) {
            return type.cast(publisher.createCallback(context));
        }

        return null;
    }

    /**
     * Returns a new instance on every call, or null for an unrecognized name; a null event throws
     * NullPointerException from the String switch. Publishers without a channel constructor ignore
     * channel, so createPublisher("dxsdk.loginStatus", 5) yields one whose channel is -1.
     */
    public static BridgePublisher createPublisher(String event, short channel) {
        BridgePublisher publisher = null;
        switch (event) {
            case "dxsdk.sessionsChange":
                publisher = new SessionsChangePublisher(channel);
                break;
            case "dxsdk.messages":
                publisher = new MessagesPublisher(channel);
                break;
            case "dxsdk.audioPlay":
                publisher = new AudioPlayPublisher();
                break;
            case "dxsdk.audioRecord":
                publisher = new AudioRecordPublisher();
                break;
            case "dxsdk.loginStatus":
                publisher = new LoginStatusPublisher();
                break;
            case "dxsdk.personOpposite":
                publisher = new PersonOppositePublisher(channel);
                break;
            case "dxsdk.groupOpposite":
                publisher = new GroupOppositePublisher(channel);
                break;
            case "dxsdk.specialTagChange":
                publisher = new SpecialTagChangePublisher(channel);
                break;
            case "dxsdk.sessionExtensionChange":
                publisher = new SessionExtensionChangePublisher(channel);
                break;
            case "dxsdk.pubOpposite":
                publisher = new PubOppositePublisher(channel);
                break;
            case "dxsdk.messagesStatusChange":
                publisher = new MessagesStatusChangePublisher();
                break;
            case "dxsdk.msgAddition":
                publisher = new MsgAdditionPublisher(channel);
                break;
            case "dxsdk.mediaDownload":
                publisher = new MediaDownloadPublisher();
                break;
        }

        return publisher;
    }

    /**
     * A later publisher for the same event and channel replaces the earlier one; null is ignored.
     */
    public static synchronized void registerPublisher(String event, short channel, BridgePublisher publisher) {
        if (publisher == null) {
            return;
        }
        publishers.put(buildKey(event, channel), publisher);
    }

    /**
     * For example, "dxsdk.messages" on channel 3 gives "dxsdk.messages_3".
     */
    public static String buildKey(String event, short channel) {
        return event + "_" + channel;
    }

    public static synchronized BridgePublisher findPublisher(String event, short channel) {
        return publishers.get(buildKey(event, channel));
    }

    public static synchronized BridgePublisher removePublisher(String event, short channel) {
        return publishers.remove(buildKey(event, channel));
    }
}
