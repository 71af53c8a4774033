/*
 * Base container listener whose four callbacks are all no-ops. The group is final, so subclasses
 * override callbacks only.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.MRNListener;

public abstract class MRNContainerListener extends MRNListener implements IMRNContainerListener {

    /**
     * Returns a literal string rather than an interface constant.
     */
    @Override
    public final String getEventGroup() {
        return "MRNContainerListener";
    }

    @Override
    public void onContainerWillCreate(WillCreateEvent event) {
    }

    @Override
    public void onContainerDidAppear(DidAppearEvent event) {
    }

    @Override
    public void onContainerWillDisappear(WillDisappearEvent event) {
    }

    @Override
    public void onContainerWillRelease(WillReleaseEvent event) {
    }

}
