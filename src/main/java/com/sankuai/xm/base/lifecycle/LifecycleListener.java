package com.sankuai.xm.base.lifecycle;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Hears the end of the life of an object (an Activity).
 */
public class LifecycleListener<T> {
    private final WeakReference<T> mTarget;

    public LifecycleListener(T target) {
        mTarget = new WeakReference<>(target);
    }

    public T getTarget() {
        return mTarget.get();
    }

    public void onDestroy(Context context) {
    }
}
