/*
 * Wraps a lifecycle handler so that its started-state step, lambda$asMSCStartedState$1, can be
 * queued as a Runnable and run later with that same handler instance.
 */
package com.meituan.msc.modules.container;

public final class ContainerStartRunnable implements Runnable {
    public final ActivityLifecycleHandler handler;

    public ContainerStartRunnable(ActivityLifecycleHandler activityLifecycleHandler) {
        this.handler = activityLifecycleHandler;
    }

    /**
     * Factory equivalent to the constructor, returning the plain Runnable type.
     */
    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler) {
        return new ContainerStartRunnable(activityLifecycleHandler);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$asMSCStartedState$1(this.handler);
    }
}
