/*
 * Holds one captured stack trace with the wall-clock milliseconds when collectSample took it.
 */
package com.meituan.msc.modules.page.render.rn.lag;

public class StackSample {
    public final long timestamp;
    public final StackTraceElement[] stackTrace;

    public StackSample(long timestamp, StackTraceElement[] stackTrace) {
        this.timestamp = timestamp;
        this.stackTrace = stackTrace;
    }
}
