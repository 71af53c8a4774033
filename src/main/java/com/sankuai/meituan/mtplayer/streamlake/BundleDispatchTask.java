/*
 * Delivers a stats bundle to the listener held by a ListenerDispatchTask, passing that task's
 * player owner as the source; a null bundle is dropped with no callback.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.os.Bundle;

public class BundleDispatchTask implements Runnable {
    public final Bundle bundle;
    public final ListenerDispatchTask task;

    public BundleDispatchTask(ListenerDispatchTask task, Bundle bundle) {
        this.task = task;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (this.bundle != null) {
            task.listener.onNetStatus(task.player.owner, bundle);
        }
    }
}
