package com.sankuai.xm.base.trace;

/**
 * Carries the trace of a task into the tasks it starts.
 */
public class TraceUtil {
    private static final ThreadLocal<TraceInfo> sCurrent = new ThreadLocal<>();

    public static TraceInfo getCurrentTrace() {
        return sCurrent.get();
    }

    /**
     * The runnable run within the trace current now.
     */
    public static Runnable wrapRunnable(final Runnable runnable) {
        final TraceInfo trace = sCurrent.get();
        if (trace == null || runnable == null) {
            return runnable;
        }
        return new Runnable() {
            @Override
            public void run() {
                TraceInfo old = sCurrent.get();
                sCurrent.set(trace);
                try {
                    runnable.run();
                } finally {
                    sCurrent.set(old);
                }
            }
        };
    }
}
