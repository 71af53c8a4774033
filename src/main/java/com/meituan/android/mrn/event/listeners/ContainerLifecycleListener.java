/*
 * Declares a single callback that receives both the container lifecycle stage and the event object
 * that accompanies it.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.LifecycleEvent;
import com.meituan.android.mrn.event.MRNContainerLifecycle;

/**
 * 容器生命周期统一的回调
 */
public interface ContainerLifecycleListener {

    void onContainerLifecycle(MRNContainerLifecycle lifecycle, LifecycleEvent event);

}
