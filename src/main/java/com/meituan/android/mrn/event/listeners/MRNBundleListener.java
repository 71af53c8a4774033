/*
 * Base class with a no-op fetch callback and a fixed group; subclasses override only the callbacks
 * they need.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.MRNListener;

public abstract class MRNBundleListener extends MRNListener implements IMRNBundleListener {

    @Override
    public final String getEventGroup() {
        return EVENT_GROUP;
    }

    @Override
    public void onBundleDidFetch(BundleFetchEvent event) {

    }

}
