/*
 * Captures an activity result (request code, result code and data intent) together with its
 * lifecycle handler. This lets ActivityLifecycleHandler.lambda$null$8 receive them later, on
 * whatever thread or queue runs this Runnable.
 */
package com.meituan.msc.modules.container;

import android.content.Intent;

public final class ActivityResultRunnable implements Runnable {
    public final Intent intent;
    public final ActivityLifecycleHandler handler;
    public final int requestCode;
    public final int resultCode;

    /**
     * run() passes handler, requestCode, resultCode and intent to lambda$null$8 in this
     * constructor's order.
     */
    public ActivityResultRunnable(ActivityLifecycleHandler activityLifecycleHandler, int requestCode, int resultCode, Intent intent) {
        this.handler = activityLifecycleHandler;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    /**
     * Static factory that builds the same object as the constructor, typed as a plain Runnable for
     * callers that only need to queue it.
     */
    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler, int requestCode, int resultCode, Intent intent) {
        return new ActivityResultRunnable(activityLifecycleHandler, requestCode, resultCode, intent);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$null$8(this.handler, this.requestCode, this.resultCode, this.intent);
    }
}
