package com.meituan.msc.modules.container;

/**
 * Runnable that calls ActivityLifecycleHandler.lambda$asMSCResumedState$4 with the handler
 * captured at construction, on whatever thread runs it.
 */
public final class ContainerResumeRunnable implements Runnable {
    public final ActivityLifecycleHandler arg$1;

    public ContainerResumeRunnable(ActivityLifecycleHandler activityLifecycleHandler) {
        this.arg$1 = activityLifecycleHandler;
    }

    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler) {
        return new ContainerResumeRunnable(activityLifecycleHandler);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$asMSCResumedState$4(this.arg$1);
    }
}
