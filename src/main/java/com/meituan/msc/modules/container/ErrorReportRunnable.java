package com.meituan.msc.modules.container;

public final class ErrorReportRunnable implements Runnable {
    public final Throwable arg$1;
    public final ActivityLifecycleHandler arg$2;
    public final int arg$3;
    public final String arg$4;

    /**
     * Field numbering does not follow parameter order. run() passes handler, message, code and
     * error to lambda$null$10 in this constructor's order.
     */
    public ErrorReportRunnable(ActivityLifecycleHandler activityLifecycleHandler, String message, int code, Throwable error) {
        this.arg$2 = activityLifecycleHandler;
        this.arg$4 = message;
        this.arg$3 = code;
        this.arg$1 = error;
    }

    public static Runnable lambdaFactory$(ActivityLifecycleHandler activityLifecycleHandler, String message, int code, Throwable error) {
        return new ErrorReportRunnable(activityLifecycleHandler, message, code, error);
    }

    @Override
    public void run() {
        ActivityLifecycleHandler.lambda$null$10(this.arg$2, this.arg$4, this.arg$3, this.arg$1);
    }
}
