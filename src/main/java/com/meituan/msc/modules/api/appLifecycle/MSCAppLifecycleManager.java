/*
 * Holds one process-wide list of lifecycle observers loaded through ServiceLoader. It routes each
 * event to the first observer whose app id matches, and only if that observer lists the event
 * among the lifecycles it watches. Events arrive either from direct dispatch calls in this process
 * or over IPC. Construction registers a listener on an IPCEventReceiver, and that listener feeds
 * received parcels into the same dispatch path. Each delivered callback is timed and reported
 * under one metric.
 */
package com.meituan.msc.modules.api.appLifecycle;

import android.text.TextUtils;

import com.android.meituan.multiprocess.event.IPCEventListener;
import com.android.meituan.multiprocess.event.IPCEventReceiver;
import com.meituan.msc.modules.reporter.MSCReporter;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

public class MSCAppLifecycleManager {

    /**
     * Built once per manager from the loader's instances. Their order decides which observer wins
     * when two share an app id.
     */
    public List<BackgroundTaskExecutor> observers = new ArrayList<>(ServiceLoader.newInstances(BackgroundTaskExecutor.class, null));
    public final IPCEventReceiver<MSCAppLifecycleParcel> eventBus = new IPCEventReceiver<>(MSCAppLifecycleEvent.class);
    /**
     * Parcels from another process are unpacked and dispatched exactly as a local call would be.
     */
    public final IPCEventListener<MSCAppLifecycleParcel> eventListener = new IPCEventListener<MSCAppLifecycleParcel>() {
        @Override
        public void onEvent(String from, MSCAppLifecycleParcel args) {
            dispatch(args.appId, args.lifecycle, args.params);
        }
    };

    /**
     * Double-checked locking on the class. The volatile field makes the fully built manager
     * visible to other threads.
     */
    public static volatile MSCAppLifecycleManager instance;

    public static MSCAppLifecycleManager getInstance(){
        if(instance == null){
            synchronized (MSCAppLifecycleManager.class){
                if(instance == null){
                    instance = new MSCAppLifecycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registering here puts the receiver in place as soon as getInstance first runs in a process.
     */
    public MSCAppLifecycleManager(){
        registerListener();
    }

    public final MSCReporter reporter = new MSCReporter();


    /**
     * Linear scan for the first observer whose app id equals the given one. TextUtils.equals
     * treats two nulls as equal. Returns null when none match.
     */
    public final BackgroundTaskExecutor findObserver(String appId) {
        for (BackgroundTaskExecutor observer : observers) {
            if (TextUtils.equals(observer.getAppId(), appId)) {
                return observer;
            }
        }
        return null;
    }

    /**
     * Same scan as findObserver, returning the matching observer's lifecycle list, or null when no
     * observer matches.
     */
    public List<MSCAppLifecycle> getLifecycles(String appId) {
        for (BackgroundTaskExecutor observer : observers) {
            if (TextUtils.equals(observer.getAppId(), appId)) {
                return observer.getObservedLifecycles();
            }
        }
        return null;
    }

    /**
     * Compares entries by reference. dispatch calls this only after findObserver has found an
     * observer for the same app id.
     */
    public final boolean containsLifecycle(String appId, MSCAppLifecycle lifecycle) {
        List<MSCAppLifecycle> lifecycles = getLifecycles(appId);
        for (MSCAppLifecycle temp : lifecycles) {
            if (temp == lifecycle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Events for unknown apps or unwatched lifecycles are dropped without logging.
     */
    public void dispatch(String appId, MSCAppLifecycle lifecycle, MSCAppLifecycleParams params) {
        BackgroundTaskExecutor observer = findObserver(appId);
        if (observer == null || !containsLifecycle(appId, lifecycle)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        try {
            observer.onLifecycle(lifecycle, params);
        } finally {
            reporter.record("msc.observer.lifecycle.cost.time")
                    .tag("event", lifecycle)
                    .tag("appId", appId)
                    .costSince(startTime)
                    .send();
        }
    }

    public void registerListener() {
        eventBus.register(eventListener);
    }
}
