/*
 * Supplies one lazily created tracker through double-checked locking; the volatile field makes
 * other threads see a fully constructed instance.
 */
package com.sankuai.meituan.Lifecycle;

public class LifecycleMonitor extends ActivityLifecycleTracker {
    public static volatile LifecycleMonitor monitorInstance;

    public static LifecycleMonitor getInstance() {
        if (monitorInstance == null) {
            synchronized (LifecycleMonitor.class) {
                if (monitorInstance == null) {
                    monitorInstance = new LifecycleMonitor();
                }
            }
        }
        return monitorInstance;
    }
}
