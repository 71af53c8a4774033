package com.meituan.msc.uimanager;

import android.util.SparseArray;
import android.view.View;

import com.meituan.msc.uimanager.events.EventDispatcher;

/**
 * The shadow nodes of a page's native views, by view tag.
 */
public class UIImplementation {
    public final SparseArray<Object> shadowNodes = new SparseArray<>();
    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public final SparseArray<View> views = new SparseArray<>();

    public void registerView(int tag, View view) {
        views.put(tag, view);
    }

    public View resolveView(int tag) {
        return views.get(tag);
    }

    /**
     * Whether items leaving a list are dropped (a render config switch; off by default).
     */
    public boolean isDisappearEnabled() {
        return false;
    }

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
