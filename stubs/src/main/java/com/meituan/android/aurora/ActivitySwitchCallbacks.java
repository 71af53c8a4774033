package com.meituan.android.aurora;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's startup SDK: activity callbacks with app-level foreground and background switches. The
 * switches are counted by AuroraApplication from the started activities of the whole app, so they reach every
 * instance whether or not a subclass calls super in its activity callbacks.
 */
public abstract class ActivitySwitchCallbacks implements Application.ActivityLifecycleCallbacks {

    static final List<ActivitySwitchCallbacks> INSTANCES = new CopyOnWriteArrayList<>();

    protected ActivitySwitchCallbacks() {
        INSTANCES.add(this);
    }

    public void onForeground() {
    }

    public void onBackground() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
