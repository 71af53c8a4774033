/*
 * Captures a lifecycle handler and a long time value as an ExecutorRunnable. When it is run,
 * ActivityLifecycleHandler.lambda$checkLaunchTimeout$3 receives both.
 */
package com.meituan.msc.modules.container;

import com.meituan.msc.common.executor.ExecutorRunnable;

public final class TimedContainerRunnable implements ExecutorRunnable {
    public final ActivityLifecycleHandler handler;
    public final long time;

    public TimedContainerRunnable(ActivityLifecycleHandler activityLifecycleHandler, long time) {
        this.handler = activityLifecycleHandler;
        this.time = time;
    }

    /**
     * Factory equivalent to the constructor; the time value is passed through unchanged.
     */
    public static ExecutorRunnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler, long time) {
        return new TimedContainerRunnable(activityLifecycleHandler, time);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$checkLaunchTimeout$3(this.handler, this.time);
    }
}
