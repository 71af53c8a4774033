/*
 * Defers a call to ActivityLifecycleHandler.lambda$startLoadPackage$2, holding a reference to the
 * given activity until the Runnable runs.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;

public final class ActivityRunnable implements Runnable {
    public final Activity activity;

    public ActivityRunnable(Activity activity) {
        this.activity = activity;
    }

    /**
     * Factory equivalent to the constructor.
     */
    public static Runnable lambdaFactory$(Activity activity) {
        return new ActivityRunnable(activity);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$startLoadPackage$2(this.activity);
    }
}
