/*
 * Wraps a lifecycle handler so that its resumed-state step, lambda$asMSCResumedState$4, can be
 * queued as a Runnable and run later with that same handler instance.
 */
package com.meituan.msc.modules.container;

public final class ContainerResumeRunnable implements Runnable {
    public final ActivityLifecycleHandler handler;

    public ContainerResumeRunnable(ActivityLifecycleHandler activityLifecycleHandler) {
        this.handler = activityLifecycleHandler;
    }

    /**
     * Factory equivalent to the constructor, returning the plain Runnable type.
     */
    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler) {
        return new ContainerResumeRunnable(activityLifecycleHandler);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$asMSCResumedState$4(this.handler);
    }
}
