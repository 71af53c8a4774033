/*
 * Callback that receives one memory reading, cast to Integer, and stores it as the given monitor's
 * enter memory through PageMemoryMonitor.setEnterMemory.
 */
package com.meituan.msc.modules.reporter.memory;

import com.meituan.msc.common.support.java.util.function.Consumer;

public final class EnterMemoryConsumer implements Consumer {
    public final PageMemoryMonitor monitor;

    public EnterMemoryConsumer(PageMemoryMonitor pageMemoryMonitor) {
        this.monitor = pageMemoryMonitor;
    }

    public static Consumer create(PageMemoryMonitor pageMemoryMonitor) {
        return new EnterMemoryConsumer(pageMemoryMonitor);
    }

    @Override
    public void accept(Object obj) {
        // A non-Integer argument throws ClassCastException here.
        PageMemoryMonitor.setEnterMemory(this.monitor, (Integer) obj);
    }
}
