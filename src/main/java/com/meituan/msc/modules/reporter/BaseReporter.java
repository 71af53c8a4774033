package com.meituan.msc.modules.reporter;

import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.page.PageReporter;

/**
 * A reporter for one context (its tags on every event), with the times recorded so far, and one
 * event of its own (setEventName, setValue, send).
 */
public class BaseReporter extends MSCReporter {
    public final ReportContext reportContext;
    public String eventName;
    public double value = 1;

    public BaseReporter(ReportContext reportContext) {
        this.reportContext = reportContext;
        if (reportContext != null) {
            commonTags.putAll(reportContext.tags);
        }
    }

    public ReportEvent createEvent(String name) {
        return record(name);
    }

    /**
     * A duration in ms, sent as a tag with every later event of this reporter.
     */
    public void addTime(String key, long time) {
        commonTag(key, time);
    }

    public BaseReporter setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public BaseReporter setValue(double value) {
        this.value = value;
        return this;
    }

    public void send() {
        createEvent(eventName).setValue(value).send();
    }

    /**
     * The page reporter registered for the engine's page, or null when it has none: the caller
     * then reports for itself.
     */
    public PageReporter getPageReporter(Engine engine) {
        return engine == null ? null : engine.getModule(PageReporter.class);
    }
}
