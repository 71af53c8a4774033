package com.meituan.msc.uimanager;

import android.util.SparseArray;

import com.meituan.msc.uimanager.events.EventDispatcher;

/**
 * The shadow nodes of a page's native views, by view tag.
 */
public class UIImplementation {
    public final SparseArray<Object> shadowNodes = new SparseArray<>();
    public final EventDispatcher eventDispatcher = new EventDispatcher();

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public void registerShadowNode(int tag, Object shadowNode) {
        shadowNodes.put(tag, shadowNode);
    }

    public void removeShadowNode(int tag) {
        shadowNodes.remove(tag);
    }

    public Object resolveShadowNode(int tag) {
        return shadowNodes.get(tag);
    }
}
