/*
 * Callback that takes the memory reading at page leave and sends it through the given page
 * reporter as one metric, together with the peak, valley, enter and FFP values the monitor has
 * collected.
 */
package com.meituan.msc.modules.reporter.memory;

import com.meituan.msc.common.support.java.util.function.Consumer;
import com.meituan.msc.modules.page.PageReporter;

public final class LeaveMemoryConsumer implements Consumer {
    public final PageMemoryMonitor monitor;
    public final PageReporter page;

    public LeaveMemoryConsumer(PageMemoryMonitor pageMemoryMonitor, PageReporter pageReporter) {
        this.monitor = pageMemoryMonitor;
        this.page = pageReporter;
    }

    public static Consumer create(PageMemoryMonitor pageMemoryMonitor, PageReporter pageReporter) {
        return new LeaveMemoryConsumer(pageMemoryMonitor, pageReporter);
    }

    @Override
    public void accept(Object obj) {
        // The monitor's fields are read when this runs, not when the consumer was created.
        PageMemoryMonitor.reportMemory(this.monitor, this.page, (Integer) obj);
    }
}
