/*
 * Per-page memory tracker. While it is registered as a listener on the shared MemorySampler, it
 * keeps the highest and lowest samples. It also requests single readings at enter, FFP and leave,
 * which the consumer classes store back into its fields. The leave step stops sampling and then
 * reports every collected value as one metric. recordEnter, recordFfp, recordLeave, startSampling
 * and stopSampling do nothing when MSCHornRollbackConfig reports the rollback switch on or lists
 * this app ID.
 */
package com.meituan.msc.modules.reporter.memory;

import com.meituan.msc.modules.engine.MSCHornRollbackConfig;
import com.meituan.msc.modules.page.PageReporter;

public class PageMemoryMonitor implements IMemorySampleListener {
    public String appId;
    public boolean started = false;
    /**
     * -1 means no sample yet; the first non-negative sample replaces it.
     */
    public int peakMemory = -1;
    /**
     * The -1 sentinel lets the first sample set the valley even though no real reading is below
     * it.
     */
    public int valleyMemory = -1;
    /**
     * recordEnter requests a reading only while this is still negative.
     */
    public int enterMemory = -1;
    public int ffpMemory = -1;
    public final MemorySampler recorder = MemorySampler.getInstance();

    public PageMemoryMonitor(String appId) {
        this.appId = appId;
    }

    public static void reportMemory(PageMemoryMonitor pageMemoryMonitor, PageReporter pageReporter, Integer memory) {
        // The metric value is peak minus valley; for example, peak 300 and valley 220 give 80. If
        // no sample arrived, both stay -1 and the value is 0.
        pageReporter.metric("msc.page.memory").tag("peakMemory", pageMemoryMonitor.peakMemory).tag("valleyMemory", pageMemoryMonitor.valleyMemory).tag("enterMemory", pageMemoryMonitor.enterMemory).tag("ffpMemory", pageMemoryMonitor.ffpMemory).tag("leaveMemory", memory).value(pageMemoryMonitor.peakMemory - pageMemoryMonitor.valleyMemory).send();
    }

    public void start() {
        startSampling();
    }

    public void stop() {
        stopSampling();
    }

    public void recordEnter() {
        if (MSCHornRollbackConfig.isPageMemoryReportRollback() || MSCHornRollbackConfig.isPageMemoryReportAppId(this.appId)) {
            return;
        }
        // Only the first enter reading is recorded; if the page is entered again, the original
        // value is kept.
        if (this.enterMemory < 0) {
            this.recorder.requestMemory().thenAccept(EnterMemoryConsumer.create(this));
        }
    }

    public void recordFfp() {
        if (!MSCHornRollbackConfig.isPageMemoryReportRollback() && !MSCHornRollbackConfig.isPageMemoryReportAppId(this.appId)) {
            this.recorder.requestMemory().thenAccept(FfpMemoryConsumer.create(this));
        }
    }

    public void recordLeave(PageReporter pageReporter) {
        if (!MSCHornRollbackConfig.isPageMemoryReportRollback() && !MSCHornRollbackConfig.isPageMemoryReportAppId(this.appId)) {
            // Sampling stops first, which removes this listener, so peak and valley reflect only
            // samples taken up to the leave.
            stopSampling();
            this.recorder.requestMemory().thenAccept(LeaveMemoryConsumer.create(this, pageReporter));
        }
    }

    public final void startSampling() {
        // The started flag keeps the same listener from being added twice.
        if (MSCHornRollbackConfig.isPageMemoryReportRollback() || MSCHornRollbackConfig.isPageMemoryReportAppId(this.appId) || this.started) {
            return;
        }
        this.recorder.addListener(this);
        this.started = true;
    }

    public final void stopSampling() {
        // The listener is removed only if startSampling added it, so stop is harmless to call
        // repeatedly.
        if (!MSCHornRollbackConfig.isPageMemoryReportRollback() && !MSCHornRollbackConfig.isPageMemoryReportAppId(this.appId) && this.started) {
            this.recorder.removeListener(this);
            this.started = false;
        }
    }

    // Tracks the highest and lowest sampled memory while sampling is active.
    @Override
    public void onSample(int memory) {
        if (memory > this.peakMemory) {
            this.peakMemory = memory;
        }
        // The valley check also accepts the first sample, while the valley is still -1.
        if (this.valleyMemory < 0 || memory < this.valleyMemory) {
            this.valleyMemory = memory;
        }
    }

    public static void setEnterMemory(PageMemoryMonitor pageMemoryMonitor, Integer memory) {
        pageMemoryMonitor.enterMemory = memory;
    }

    public static void setFfpMemory(PageMemoryMonitor pageMemoryMonitor, Integer memory) {
        pageMemoryMonitor.ffpMemory = memory;
    }
}
