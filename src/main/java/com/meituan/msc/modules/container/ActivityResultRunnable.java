package com.meituan.msc.modules.container;

import android.content.Intent;

public final class ActivityResultRunnable implements Runnable {
    public final Intent arg$1;
    public final ActivityLifecycleHandler arg$2;
    public final int arg$3;
    public final int arg$4;

    /**
     * Fields are numbered out of parameter order: arg$1 holds the Intent and arg$2 the handler.
     * run() passes handler, requestCode, resultCode and intent to lambda$null$8 in this
     * constructor's order.
     */
    public ActivityResultRunnable(ActivityLifecycleHandler activityLifecycleHandler, int requestCode, int resultCode, Intent intent) {
        this.arg$2 = activityLifecycleHandler;
        this.arg$3 = requestCode;
        this.arg$4 = resultCode;
        this.arg$1 = intent;
    }

    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler, int requestCode, int resultCode, Intent intent) {
        return new ActivityResultRunnable(activityLifecycleHandler, requestCode, resultCode, intent);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$null$8(this.arg$2, this.arg$3, this.arg$4, this.arg$1);
    }
}
