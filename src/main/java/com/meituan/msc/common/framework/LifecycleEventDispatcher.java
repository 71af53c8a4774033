/*
 * A process-wide singleton fans lifecycle callbacks out to plugin listeners. getInstance builds it
 * once and fills the page and launch listener lists through ServiceLoader. Callers invoke one of
 * three facade objects: pageListener, launchListener or eventListener. Each facade method wraps
 * its call in a ListenerTask and hands it, with the matching list, to dispatch, which runs the
 * task against every listener in list order. The single-argument launch event is also appended to
 * eventQueue, so it stays readable after dispatch.
 */
package com.meituan.msc.common.framework;

import android.os.IBinder;
import android.view.ViewGroup;

import com.meituan.msc.common.utils.CollectionUtils;
import com.meituan.msc.lib.interfaces.MSCLaunchListener;
import com.meituan.msc.lib.interfaces.MSCPageListener;
import com.meituan.msc.modules.devtools.DebugHelper;
import com.meituan.msc.modules.reporter.ReportEvent;
import com.meituan.msc.util.perf.PerformanceMonitor;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LifecycleEventDispatcher {
    /**
     * Volatile so that the double-checked getInstance publishes an instance only after its
     * listener lists have been assigned.
     */
    public static volatile LifecycleEventDispatcher instance;
    /**
     * Assigned only in loadListeners; stays null if ServiceLoader throws before this assignment.
     */
    public List<MSCLaunchListener> launchListeners;
    public List<MSCPageListener> pageListeners;
    /**
     * This class only reads this list; dispatch returns at once while it is empty.
     */
    public final List<MPLaunchEventListener> eventListeners = new ArrayList<>();

    /**
     * Forwards each page callback, with its arguments unchanged, to every entry of pageListeners.
     */
    public final MSCPageListener pageListener = new MSCPageListener() {

        @Override
        public void onMPPaused(final String pagePath, final IBinder token) {
            dispatch(pageListeners, new ListenerTask<MSCPageListener>() {
                @Override
                public void accept(MSCPageListener value) {
                    value.onMPPaused(pagePath, token);
                }
            });
        }

        @Override
        public void onMPResumed(final String pagePath, final IBinder token) {
            dispatch(pageListeners, new ListenerTask<MSCPageListener>() {
                @Override
                public void accept(MSCPageListener value) {
                    value.onMPResumed(pagePath, token);
                }
            });
        }

        @Override
        public void onPageFirstRender(final String identity, final String domain, final ViewGroup decorView) {
            dispatch(pageListeners, new ListenerTask<MSCPageListener>() {
                @Override
                public void accept(MSCPageListener value) {
                    value.onPageFirstRender(identity, domain, decorView);
                }
            });
        }

        @Override
        public void onPagePaused(final String identity, final String domain, final IBinder token) {
            dispatch(pageListeners, new ListenerTask<MSCPageListener>() {
                @Override
                public void accept(MSCPageListener value) {
                    value.onPagePaused(identity, domain, token);
                }
            });
        }

        @Override
        public void onPageResume(final String identity, final String domain, final IBinder token) {
            dispatch(pageListeners, new ListenerTask<MSCPageListener>() {
                @Override
                public void accept(MSCPageListener value) {
                    value.onPageResume(identity, domain, token);
                }
            });
        }
    };

    /**
     * Forwards each launch callback to every entry of launchListeners, adding a performance mark
     * for service-ready.
     */
    public final MSCLaunchListener launchListener = new MSCLaunchListener() {

        @Override
        public void onFirstRender(final String path, final String runPageId) {
            dispatch(launchListeners, new ListenerTask<MSCLaunchListener>() {
                @Override
                public void accept(MSCLaunchListener value) {
                    value.onFirstRender(path, runPageId);
                }
            });
        }

        @Override
        public void onServiceReady(final String appId) {
            // The on_service_ready mark is committed before any listener runs, so it is recorded
            // even when there are no launch listeners.
            PerformanceMonitor.getInstance().createEvent("on_service_ready").commit();
            dispatch(launchListeners, new ListenerTask<MSCLaunchListener>() {
                @Override
                public void accept(MSCLaunchListener value) {
                    value.onServiceReady(appId);
                }
            });
        }

        @Override
        public void onFirstRender(final String path, final String runPageId, final HashMap<String, Object> params) {
            dispatch(launchListeners, new ListenerTask<MSCLaunchListener>() {
                @Override
                public void accept(MSCLaunchListener value) {
                    // Each listener gets both overloads for one render: first the two-argument
                    // form, then the one with params, so a listener overriding both sees two
                    // calls.
                    value.onFirstRender(path, runPageId);
                    value.onFirstRender(path, runPageId, params);
                }
            });
        }

        @Override
        public void onServiceFrameworkPackageLoaded(final String appId) {
            dispatch(launchListeners, new ListenerTask<MSCLaunchListener>() {
                @Override
                public void accept(MSCLaunchListener value) {
                    value.onServiceFrameworkPackageLoaded(appId);
                }
            });
        }

        @Override
        public void onServiceMainPackageLoaded(final String appId) {
            dispatch(launchListeners, new ListenerTask<MSCLaunchListener>() {
                @Override
                public void accept(MSCLaunchListener value) {
                    value.onServiceMainPackageLoaded(appId);
                }
            });
        }

        @Override
        public void onServiceRuntimeLaunch(final String appId) {
            dispatch(launchListeners, new ListenerTask<MSCLaunchListener>() {
                @Override
                public void accept(MSCLaunchListener value) {
                    value.onServiceRuntimeLaunch(appId);
                }
            });
        }
    };

    /**
     * A concurrent queue lets onEvent append from any thread; only the single-argument onEvent
     * adds entries, and this class never removes them.
     */
    public final Queue<ReportEvent> eventQueue = new ConcurrentLinkedQueue<>();
    public final MPLaunchEventListener eventListener = new MPLaunchEventListener() {
        @Override
        public void onEvent(final String eventName) {
            eventQueue.add(new ReportEvent.EventEntry(eventName));
            dispatch(eventListeners, new ListenerTask<MPLaunchEventListener>() {
                @Override
                public void accept(MPLaunchEventListener value) {
                    value.onEvent(eventName);
                }
            });
        }

        // The timestamped form only forwards to listeners and adds nothing to eventQueue.
        @Override
        public void onEvent(final String eventName, final long timestamp) {
            dispatch(eventListeners, new ListenerTask<MPLaunchEventListener>() {
                @Override
                public void accept(MPLaunchEventListener value) {
                    value.onEvent(eventName, timestamp);
                }
            });
        }
    };

    public static LifecycleEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (LifecycleEventDispatcher.class) {
                if (instance == null) {
                    // The instance is built and its listeners are loaded before it is assigned to
                    // the volatile field, so a thread passing the outer null check never gets a
                    // half-loaded dispatcher.
                    LifecycleEventDispatcher created = new LifecycleEventDispatcher();
                    created.loadListeners();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Runs one task per listener, sequentially on the calling thread; an empty list means no
     * listener is called.
     */
    public final <T> void dispatch(List<T> listeners, ListenerTask<T> task) {
        if (CollectionUtils.isEmpty(listeners)) {
            return;
        }

        for (T listener : listeners) {
            try {
                // The same task object is rebound with with() before each run, so its value always
                // points at the listener currently being called.
                task.with(listener).run();
            } catch (Throwable t) {
                // A throwing listener is reported to DebugHelper and the loop moves on, so one
                // failing listener does not stop later ones from receiving the event.
                DebugHelper.handleThrowable(t);
            }
        }
    }

    /**
     * Example: if the page lookup succeeds but the launch lookup throws, pageListeners is set and
     * launchListeners keeps its earlier value; the error is only printed and never rethrown.
     */
    public final void loadListeners() {
        try {
            pageListeners = ServiceLoader.loadInstances(MSCPageListener.class, null);
            launchListeners = ServiceLoader.loadInstances(MSCLaunchListener.class, null);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    // Runs a callback against the listener bound through with(), skipping null listeners.
    public abstract static class ListenerTask<T> implements Runnable {

        /**
         * Holds the listener last bound by with(); because dispatch rebinds it for each listener,
         * a task instance belongs to one dispatch at a time.
         */
        public T value;

        @Override
        public void run() {
            if (value != null) {
                accept(value);
            }
        }

        public abstract void accept(T value);

        /**
         * Returns this so that dispatch can chain straight into run().
         */
        public ListenerTask<T> with(T value) {
            this.value = value;
            return this;
        }
    }

}
