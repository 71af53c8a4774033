package com.meituan.msc.modules.container;

import com.meituan.msc.common.executor.ExecutorRunnable;

/**
 * ExecutorRunnable that passes the handler and time to lambda$checkLaunchTimeout$3. The time is
 * fixed when this object is built, not when run() executes.
 */
public final class TimedContainerRunnable implements ExecutorRunnable {
    public final ActivityLifecycleHandler arg$1;
    public final long arg$2;

    public TimedContainerRunnable(ActivityLifecycleHandler activityLifecycleHandler, long time) {
        this.arg$1 = activityLifecycleHandler;
        this.arg$2 = time;
    }

    public static ExecutorRunnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler, long time) {
        return new TimedContainerRunnable(activityLifecycleHandler, time);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$checkLaunchTimeout$3(this.arg$1, this.arg$2);
    }
}
