/*
 * Process-wide singleton that collects container lifecycle listeners, starting with those
 * ServiceLoader provides. For every dispatched lifecycle step and event, it calls each listener
 * synchronously in list order.
 */
package com.meituan.android.mrn.event;

import com.meituan.android.mrn.event.listeners.ContainerLifecycleListener;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 生命周期同步回调
 */
public class ContainerLifecycleManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    public static volatile ContainerLifecycleManager instance;
    public List<ContainerLifecycleListener> listeners;

    public ContainerLifecycleManager() {
        // 通过 ServiceLoader 获取 ContainerLifecycleListener 的子类并加入到 list 中
        List<ContainerLifecycleListener> loadedListeners = ServiceLoader.loadInstances(ContainerLifecycleListener.class, null);
        // A copy-on-write list lets listeners be added or removed while dispatch iterates, because
        // each loop walks a snapshot. A null result from the loader yields an empty list.
        listeners = loadedListeners == null ? new CopyOnWriteArrayList<>() : new CopyOnWriteArrayList<>(loadedListeners);
    }

    public static ContainerLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (ContainerLifecycleManager.class) {
                if (instance == null) {
                    instance = new ContainerLifecycleManager();
                }
            }
        }
        return instance;
    }

    public void dispatchLifecycle(MRNContainerLifecycle mrnContainerLifecycle, LifecycleEvent lifecycleEvent) {
        // Returns early when there are no listeners. A listener that throws stops the remaining
        // ones from being called.
        if (listeners == null || listeners.size() < 1) return;
        for (ContainerLifecycleListener containerLifecycleListener: listeners) {
            containerLifecycleListener.onContainerLifecycle(mrnContainerLifecycle, lifecycleEvent);
        }
    }

    public void addListener(ContainerLifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ContainerLifecycleListener listener) {
        listeners.remove(listener);
    }
}
