/*
 * Runnable that captures an ActivityLifecycleHandler together with a start time, and when run
 * passes both to the static handleDelayedTask. create returns it typed as a plain Runnable.
 */
package com.meituan.msc.modules.container;

public final class ContainerDelayedTask implements Runnable {
    public final ActivityLifecycleHandler controller;
    public final long startTime;

    public ContainerDelayedTask(ActivityLifecycleHandler controller, long startTime) {
        this.controller = controller;
        this.startTime = startTime;
    }

    public static Runnable create(ActivityLifecycleHandler controller, long now) {
        return new ContainerDelayedTask(controller, now);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.handleDelayedTask(controller, this.startTime);
    }
}
