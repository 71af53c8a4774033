/*
 * Carries per-container data for events. Builder-style setters each return the same instance, so
 * calls can be chained. The container and React context are held only through weak references, so
 * the event does not keep them alive, and their getters return null once those objects are
 * collected or if they were never set.
 */
package com.meituan.android.mrn.event;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.container.MRNContainer;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.router.RouteInfo;
import com.meituan.android.mrn.utils.event.BaseEvent;

import java.lang.ref.WeakReference;

public class ContainerEvent extends BaseEvent {

    public WeakReference<MRNContainer> containerRef;
    public WeakReference<ReactContext> reactContextRef;

    @Nullable
    public String bundleName;

    /**
     * Stays -1 until setIndex is called.
     */
    public int index = -1;

    @Nullable
    public RouteInfo router;

    @Nullable
    public MRNBundle bundle;

    public MRNBundle getBundle() {
        return bundle;
    }

    @Nullable
    public String getBundleName() {
        return bundleName;
    }

    @Nullable
    public MRNContainer getContainer() {
        // Null both when setContainer was never called and when the referenced container has been
        // garbage-collected.
        return containerRef == null ? null : containerRef.get();
    }

    @Nullable
    public ReactContext getReactContext() {
        return reactContextRef == null ? null : reactContextRef.get();
    }

    @Nullable
    public RouteInfo getRouter() {
        return router;
    }

    public ContainerEvent setBundle(MRNBundle mBundle) {
        bundle = mBundle;
        return this;
    }

    public ContainerEvent setBundleName(String bundleName) {
        this.bundleName = bundleName;
        return this;
    }

    public ContainerEvent setContainer(MRNContainer container) {
        // Wraps even a null argument, so containerRef becomes non-null while get() still yields
        // null.
        containerRef = new WeakReference<>(container);
        return this;
    }

    public ContainerEvent setReactContext(ReactContext reactContext) {
        reactContextRef = new WeakReference<>(reactContext);
        return this;
    }

    public ContainerEvent setIndex(int index) {
        this.index = index;
        return this;
    }

    public ContainerEvent setRouter(@Nullable RouteInfo router) {
        this.router = router;
        return this;
    }
}
