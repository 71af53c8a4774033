/*
 * Event payload that pairs a page id with a React context held only weakly, so the event never
 * keeps the context alive.
 */
package com.meituan.android.mrn.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.utils.event.BaseEvent;

import java.lang.ref.WeakReference;

public class ReactContextEvent extends BaseEvent {

    public WeakReference<ReactContext> reactContextRef;

    /**
     * Stays -1 until setPageId runs.
     */
    @NonNull
    public int pageId = -1;

    /**
     * Returns null if no context was set or if it has been garbage-collected.
     */
    @Nullable
    public ReactContext getReactContext() {
        return reactContextRef == null ? null : reactContextRef.get();
    }

    @NonNull
    public int getPageId() {
        return pageId;
    }

    public void setReactContext(ReactContext mReactContext) {
        reactContextRef = new WeakReference<>(mReactContext);
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
