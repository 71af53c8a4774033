/*
 * Runnable that holds an ActivityLifecycleHandler and, when run, hands it to the static
 * handleRefreshTask. create returns it typed as a plain Runnable.
 */
package com.meituan.msc.modules.container;

public final class ContainerRefreshTask implements Runnable {


    public final ActivityLifecycleHandler activityLifecycleHandler;

    public ContainerRefreshTask(ActivityLifecycleHandler activityLifecycleHandler) {
        this.activityLifecycleHandler = activityLifecycleHandler;
    }

    public static Runnable create(ActivityLifecycleHandler activityLifecycleHandler) {
        return new ContainerRefreshTask(activityLifecycleHandler);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.handleRefreshTask(activityLifecycleHandler);
    }
}
