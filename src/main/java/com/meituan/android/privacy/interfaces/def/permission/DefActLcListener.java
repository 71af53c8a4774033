/*
 * Forwards activity-destroyed events to DefaultPermissionGuard through one shared instance that
 * registers itself with the Application at most once. Every other lifecycle callback is left
 * empty.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Watches the application's activities so that a destroyed activity's permission requests end.
 * Attached once per process.
 */
public class DefActLcListener implements Application.ActivityLifecycleCallbacks {

    private static final DefActLcListener INSTANCE = new DefActLcListener();
    private volatile boolean attached;

    public static DefActLcListener getInstance() {
        return INSTANCE;
    }

    public void attachToApplication(Context context) {
        // Fast path without the lock: a null context, or an earlier successful attach, returns at
        // once.
        if (attached || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        // When the application context is not an Application, nothing is registered and attached
        // stays false, so a later call can try again.
        if (app instanceof Application) {
            synchronized (this) {
                // Checked again under the lock, so two threads that both passed the unlocked check
                // cannot register the callbacks twice.
                if (!attached) {
                    ((Application) app).registerActivityLifecycleCallbacks(this);
                    attached = true;
                }
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DefaultPermissionGuard.getInstance().onActivityDestroyed(activity);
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
}
