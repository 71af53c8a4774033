/*
 * Holds an error message, code and Throwable with their lifecycle handler. When this Runnable is
 * run, ActivityLifecycleHandler.lambda$null$10 receives all four.
 */
package com.meituan.msc.modules.container;

public final class ErrorReportRunnable implements Runnable {
    public final Throwable error;
    public final ActivityLifecycleHandler handler;
    public final int code;
    public final String message;

    /**
     * run() passes handler, message, code and
     * error to lambda$null$10 in this constructor's order.
     */
    public ErrorReportRunnable(ActivityLifecycleHandler activityLifecycleHandler, String message, int code, Throwable error) {
        this.handler = activityLifecycleHandler;
        this.message = message;
        this.code = code;
        this.error = error;
    }

    /**
     * Factory that returns what the constructor would build. Message and error are stored exactly
     * as given, nulls included.
     */
    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler, String message, int code, Throwable error) {
        return new ErrorReportRunnable(activityLifecycleHandler, message, code, error);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$null$10(this.handler, this.message, this.code, this.error);
    }
}
