/*
 * Describes one JS container that calls the bridge. It is built through create, or overwritten in
 * place through copyFrom, and then read through its getters. Identity rests on the container id
 * alone, so a context can serve as a key in hash-based collections whatever its other fields hold.
 */
package com.sankuai.xm.im.bridge.base;

import android.app.Activity;

import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;

import java.lang.ref.WeakReference;

/**
 * A JS container that calls the bridge: its type, its id, the activity that hosts it and the publisher
 * that delivers events to it. Two contexts of one container id are equal.
 */
public class BridgeContext {
    private String type;
    private String id;
    /**
     * The host is held weakly so this context does not keep the activity alive; the field is null
     * when create got no host.
     */
    private WeakReference<Activity> hostRef;
    private ProtoResultPublisher publisher;

    public static BridgeContext create(String type, String id, Activity host, ProtoResultPublisher publisher) {
        BridgeContext c = new BridgeContext();
        c.type = type;
        c.id = id;
        c.hostRef = host == null ? null : new WeakReference<>(host);
        c.publisher = publisher;
        return c;
    }

    /**
     * This shares the other context's weak reference and publisher objects rather than copying
     * them. A null argument leaves every field unchanged.
     */
    public void copyFrom(BridgeContext other) {
        if (other == null) {
            return;
        }
        type = other.type;
        id = other.id;
        hostRef = other.hostRef;
        publisher = other.publisher;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public WeakReference<Activity> getHostRef() {
        return hostRef;
    }

    public ProtoResultPublisher getPublisher() {
        return publisher;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BridgeContext)) {
            return false;
        }
        BridgeContext other = (BridgeContext) o;
        // Only id takes part in equality; type, host and publisher are ignored, and two null ids
        // are equal. This matches hashCode below.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "BridgeContext{" + type + ", " + id + "}";
    }
}
