/*
 * Keeps a static listener list and lets a BackPressedDispatcher subclass send a user back press to
 * every registered listener in order.
 */
package com.meituan.msc.common.lib;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 生命周期注册中心
 */
public class LifecycleRegistry2 {
    /**
     * Copy-on-write, so a dispatch loop iterates a snapshot: listeners added or removed during a
     * back press only take effect on the next dispatch.
     */
    public static final List<IMiniProgramLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list as a raw type, which dispatchBackPressed casts back to the listener
     * type.
     */
    public static List getListeners() {
        return listeners;
    }

    public abstract static class BackPressedDispatcher {
        public void dispatchBackPressed(String appId, Intent intent) {
            for (IMiniProgramLifecycleListener listener : (List<IMiniProgramLifecycleListener>) getListeners()) {
                // Null entries are skipped, so the remaining listeners still get the callback.
                if (null != listener) {
                    listener.onBackPressedByUser(appId, intent);
                }
            }
        }
    }

}
