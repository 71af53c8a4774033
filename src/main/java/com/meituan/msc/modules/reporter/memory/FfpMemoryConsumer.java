/*
 * Callback that receives one memory reading, cast to Integer, and stores it as the given monitor's
 * FFP memory through PageMemoryMonitor.setFfpMemory.
 */
package com.meituan.msc.modules.reporter.memory;

import com.meituan.msc.common.support.java.util.function.Consumer;

public final class FfpMemoryConsumer implements Consumer {
    public final PageMemoryMonitor monitor;

    public FfpMemoryConsumer(PageMemoryMonitor pageMemoryMonitor) {
        this.monitor = pageMemoryMonitor;
    }

    public static Consumer create(PageMemoryMonitor pageMemoryMonitor) {
        return new FfpMemoryConsumer(pageMemoryMonitor);
    }

    @Override
    public void accept(Object obj) {
        // A non-Integer argument throws ClassCastException here.
        PageMemoryMonitor.setFfpMemory(this.monitor, (Integer) obj);
    }
}
