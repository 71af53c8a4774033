/*
 * Keeps one shared view of the app's activities by listening to the Application's activity
 * callbacks. A count of started activities decides whether the app is in the foreground, the most
 * recently created or resumed activity is the top one, and per-activity listeners hear onDestroy.
 * The callbacks only arrive once init, called directly or by the first addListener, has registered
 * this instance with the Application.
 */
package com.sankuai.xm.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the app's activities: whether the app is in the foreground, the top activity, and the
 * listeners of an activity's destruction.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleManager sInstance = new LifecycleManager();

    private Context mContext;
    private volatile boolean mForeground;
    private int mStarted;
    private WeakReference<Activity> mTop = new WeakReference<>(null);
    /**
     * Weak keys, so an activity whose destruction is never reported does not stay reachable
     * through this map.
     */
    private final Map<Activity, List<LifecycleListener<Activity>>> mListeners = new WeakHashMap<>();

    public static LifecycleManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, boolean foreground) {
        // Registers only once; later calls keep the first context and only overwrite the
        // foreground flag.
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
            if (mContext instanceof Application) {
                ((Application) mContext).registerActivityLifecycleCallbacks(this);
            }
        }
        mForeground = foreground;
    }

    public Context getContext() {
        return mContext;
    }

    public void setForeground(boolean foreground) {
        mForeground = foreground;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public boolean isAppForeground() {
        return mForeground;
    }

    public Activity getTopActivity() {
        return mTop.get();
    }

    public static void addListener(Activity activity, LifecycleListener<Activity> listener) {
        synchronized (sInstance.mListeners) {
            List<LifecycleListener<Activity>> list = sInstance.mListeners.get(activity);
            if (list == null) {
                list = new ArrayList<>();
                sInstance.mListeners.put(activity, list);
            }
            list.add(listener);
        }
        // The first listener also starts tracking, taking the application from the activity and
        // assuming the app is in the foreground.
        if (sInstance.mContext == null) {
            sInstance.init(activity, true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mTop = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
        mForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTop = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero so that an unmatched stop cannot drive the count negative. Example: with
        // two activities started, one stop leaves 1 and the app stays foreground; the second stop
        // leaves 0 and the app goes to the background.
        mStarted = Math.max(0, mStarted - 1);
        mForeground = mStarted > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        List<LifecycleListener<Activity>> list;
        synchronized (mListeners) {
            // The list is removed under the lock but its listeners are called outside it, so a
            // listener can add listeners without blocking on the map.
            list = mListeners.remove(activity);
        }
        if (list != null) {
            for (LifecycleListener<Activity> l : list) {
                l.onDestroy(activity);
            }
        }
        // Clears the top only when it is this activity; a newer activity already set as top stays.
        if (mTop.get() == activity) {
            mTop = new WeakReference<>(null);
        }
    }
}
