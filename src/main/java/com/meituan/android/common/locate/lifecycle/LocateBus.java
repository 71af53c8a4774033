/*
 * Tracks whether the app is in the foreground by counting started activities through one lifecycle
 * callback on the Application, and passes each transition to listeners. A count change from 0 to 1
 * calls notifyForeground, and a drop to 0 calls notifyBackground. Each of these sets the shared
 * static flag, calls the ui queue's listeners on the calling thread, then hands the async queue's
 * listeners to the executor. The add methods fill the async queues and can deliver the current
 * state at once through notifyListener.
 */
package com.meituan.android.common.locate.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.locate.platform.logs.LocateLogger;
import com.sankuai.meituan.mapfoundation.threadcenter.ThreadCenter;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocateBus {

    /**
     * The add and remove methods work only on the async queues, whose listeners run on the
     * executor.
     */
    public final ConcurrentLinkedQueue<BackgroundListener> asyncBgListeners = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<BackgroundListener> uiBgListeners = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<ForegroundListener> asyncFgListeners = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<ForegroundListener> uiFgListeners = new ConcurrentLinkedQueue<>();
    /**
     * Static and volatile so every thread sees the latest state from any instance; false until the
     * first activity start.
     */
    public static volatile boolean foreground;
    // 已启动（started）的 Activity 数量
    public int activityCount = 0;
    /**
     * Guards register so the lifecycle callback is added at most once.
     */
    public final AtomicBoolean registered = new AtomicBoolean(false);
    public final Executor executor = ThreadCenter.newExecutor("Locate-AppBus");

    /**
     * The instance is created when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    public static class InstanceHolder {
        public static LocateBus instance = new LocateBus();
    }

    public static LocateBus getInstance() {
        return InstanceHolder.instance;
    }

    @AnyThread
    public void register(@NonNull Application application) {
        // Only the first caller wins the compare-and-set; later calls return, which avoids a
        // second callback that would double-count starts.
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    // Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0,
                    // background).
                    activityCount++;
                    // 第一个 Activity 启动时进入前台
                    if (activityCount == 1) {
                        notifyForeground();
                    }
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {

                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    activityCount--;
                    // 所有 Activity 都停止时进入后台
                    if (activityCount <= 0) {
                        // Clamps when stops outnumber the starts seen, e.g. an activity started
                        // before register: -1 becomes 0, so the next start reaches 1 and fires
                        // foreground again.
                        activityCount = 0;
                        notifyBackground();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
        }
    }

    public void removeBackgroundListener(@NonNull BackgroundListener listener) {
        asyncBgListeners.remove(listener);
    }

    @AnyThread
    public void addBackgroundListener(@NonNull BackgroundListener listener, boolean immediate) {
        asyncBgListeners.add(listener);
        if (immediate) {
            // Delivers the current state at once on the caller's thread; nothing is delivered if
            // the state does not match.
            notifyListener(listener);
        }
    }

    public void addForegroundListener(@NonNull ForegroundListener listener) {
        addForegroundListener(listener, true);
    }

    public void addForegroundListener(@NonNull ForegroundListener listener, boolean immediate) {
        asyncFgListeners.add(listener);
        if (immediate) {
            notifyListener(listener);
        }
    }

    /**
     * An object implementing both interfaces gets only the callback that matches the flag; a
     * throwable is logged, not rethrown.
     */
    public final void notifyListener(Object listener) {
        try {
            if (listener instanceof BackgroundListener && !foreground) {
                ((BackgroundListener) listener).onBackground();
            }
            if (listener instanceof ForegroundListener && foreground) {
                ((ForegroundListener) listener).onForeground();
            }
        } catch (Throwable throwable) {
            LocateLogger.log("LocateBus " + throwable.getLocalizedMessage());
        }
    }

    public void removeForegroundListener(@NonNull ForegroundListener listener) {
        asyncFgListeners.remove(listener);
    }

    public boolean isForeground() {
        return foreground;
    }

    @MainThread
    public final void notifyForeground() {
        // Set before any listener runs, so listeners and isForeground already see the new state.
        foreground = true;
        for (ForegroundListener listener : uiFgListeners) {
            try {
                listener.onForeground();
            } catch (Throwable throwable) {
                LocateLogger.log("LocateBus notifyUIForeground failed: " + throwable.getMessage());
            }
        }
        // Async listeners run later; iterating the concurrent queue tolerates concurrent adds and
        // removes, though these may or may not be seen.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LocateLogger.log("LocateBus notifyAsyncForeground");
                for (ForegroundListener listener : asyncFgListeners) {
                    try {
                        listener.onForeground();
                    } catch (Throwable throwable) {
                        LocateLogger.log("LocateBus notifyAsyncForeground failed: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @MainThread
    public final void notifyBackground() {
        // Mirrors notifyForeground, and logs each failure so one listener cannot stop the rest.
        foreground = false;
        for (BackgroundListener listener : uiBgListeners) {
            try {
                listener.onBackground();
            } catch (Throwable throwable) {
                LocateLogger.log("LocateBus notifyPostUIBg failed: " + throwable.getMessage());
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LocateLogger.log("LocateBus notifyPostAsyncBg");
                for (BackgroundListener listener : asyncBgListeners) {
                    try {
                        listener.onBackground();
                    } catch (Throwable throwable) {
                        LocateLogger.log("LocateBus notifyPostAsyncBg failed: " + throwable.getMessage());
                    }
                }
            }
        });
    }


    public interface BackgroundListener {
        void onBackground();
    }

    public interface ForegroundListener {
        void onForeground();
    }
}
