/*
 * Wraps a lifecycle handler so that its stopped-state step, lambda$asMSCStoppedState$5, can be
 * queued as a Runnable and run later with that same handler instance.
 */
package com.meituan.msc.modules.container;

public final class ContainerStopRunnable implements Runnable {
    public final ActivityLifecycleHandler handler;

    public ContainerStopRunnable(ActivityLifecycleHandler activityLifecycleHandler) {
        this.handler = activityLifecycleHandler;
    }

    /**
     * Factory equivalent to the constructor, returning the plain Runnable type.
     */
    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler) {
        return new ContainerStopRunnable(activityLifecycleHandler);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$asMSCStoppedState$5(this.handler);
    }
}
