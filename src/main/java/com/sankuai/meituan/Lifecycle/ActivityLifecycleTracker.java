/*
 * Detects when the app moves between foreground and background by counting started activities, and
 * notifies registered listeners on each transition. onActivityStarted fires onForeground when the
 * set goes from empty to non-empty, and onActivityStopped fires onBackground when removing an
 * activity empties it. Destroy listeners run on any activity destruction while the set is empty.
 */
package com.sankuai.meituan.Lifecycle;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityLifecycleTracker extends ActivityLifecycleCallbacksAdapter {

    public List<ForegroundListener> startStopListeners =
            Collections.synchronizedList(new ArrayList<ForegroundListener>());
    public List<DestroyListener> destroyListeners =
            Collections.synchronizedList(new ArrayList<DestroyListener>());
    public static String currentActivityName;
    /**
     * Weak keys let an activity drop out once it is garbage collected, so the set can also become
     * empty without onActivityStopped.
     */
    public Set<Object> startedActivities = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    public ActivityLifecycleTracker() {
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        if (startedActivities.isEmpty()) {
            for (DestroyListener l : destroyListeners) {
                l.onDestroy();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // if set is empty, jump from background to foreground
        if (startedActivities.isEmpty()) {
            // Iterating a copy lets a listener register others during the callback; the check runs
            // before add, so only the first start after empty fires.
            for (ForegroundListener listener : new ArrayList<>(
                    startStopListeners)) {
                if (listener != null) {
                    listener.onForeground();
                }
            }
        }
        startedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        // if one activity quit, remove from set
        if (!startedActivities.isEmpty()) {
            // remove returns false for an activity never recorded here, so stopping it triggers no
            // background event.
            if (startedActivities.remove(activity)) {
                // set is empty, from foreground to background
                if (startedActivities.isEmpty()) {
                    for (ForegroundListener listener : new ArrayList<>(
                            startStopListeners)) {
                        if (listener != null) {
                            listener.onBackground();
                        }
                    }
                }
            }
        }
    }

    public void addForegroundListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        startStopListeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            // Static, so it is shared across all trackers; it holds the last resumed activity's
            // full class name and is not cleared on pause.
            currentActivityName = activity.getClass().getName();
        }
    }
}
