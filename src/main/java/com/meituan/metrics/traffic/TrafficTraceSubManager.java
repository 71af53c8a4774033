/*
 * Runs trace collection by following per-date markers kept in TraceFileStore. init fills the
 * shared static traceMap, turns the traces on right away if today's "Collect" marker is set, and
 * schedules tracePipelineTask on BackgroundTaskExecutor. Each pipeline run checks the markers
 * again. If "P0" is marked and the over-limit threshold is negative, it stops the traces,
 * unregisters from AppBus and cancels itself. Otherwise it saves the traces if collecting is
 * already on, or turns collecting on once "Collect" appears. While registered with AppBus, each
 * move to the background saves traceMap, but only after init has set initialized.
 */
package com.meituan.metrics.traffic;

import com.dianping.networklog.Logan;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.utils.MetricxLogger;
import com.meituan.metrics.BaseMetric;
import com.meituan.metrics.traffic.trace.MtliveSummaryTrace;
import com.meituan.metrics.traffic.trace.NativeHostDetailTrace;
import com.meituan.metrics.traffic.trace.PageStackTrace;
import com.meituan.metrics.traffic.trace.SourceSummaryTrace;
import com.meituan.metrics.traffic.trace.UriDetailTrace;
import com.meituan.metrics.util.TimeUtil;

import java.util.concurrent.ConcurrentHashMap;

public class TrafficTraceSubManager implements AppBus.OnBackgroundListener {

    /**
     * Volatile so that the write at the end of init is seen by threads that call onBackground.
     * Until then onBackground does nothing.
     */
    public static volatile boolean initialized = false;
    public static final TrafficTraceSubManager INSTANCE = new TrafficTraceSubManager();

    /**
     * Static and shared by every method here; TraceFileStore gets the whole map when traces are
     * activated, saved or stopped.
     */
    public static final ConcurrentHashMap<String, TrafficStubListener> traceMap = new ConcurrentHashMap<>();

    /**
     * Set again from the "P0" marker at each init and each pipeline run; it is read only inside
     * those same methods.
     */
    public boolean overLimit;
    /**
     * Once a pipeline run sees this as true, later runs only save and no longer check the
     * "Collect" marker.
     */
    public boolean traceCollecting;

    public final Runnable tracePipelineTask = new Runnable() {
        @Override
        public void run() {
            handleTracePipeline();
        }
    };

    /**
     * The date is read on every run, so after the date changes the markers for the new day are
     * checked. A "P0" mark with a threshold of -1 takes the stop path. With a threshold of 0 or
     * more, the run carries on as if there were no mark.
     */
    public final void handleTracePipeline() {
        final String date = TimeUtil.currentSysDate();
        overLimit = TraceFileStore.isMarked("P0", date);
        if (overLimit && NetworkConfig.getInstance().getOverLimitThreshold() < 0) {
            String msg = "handleTracePipeline 超过1G上报功能没开且P0告警后，子进程结束所有工作";
            TraceFileStore.stopTraces(traceMap, date, false);
            AppBus.getInstance().unregisterBackgroundListener(this);
            // The task cancels itself from inside its own run, so no later runs happen.
            BackgroundTaskExecutor.INSTANCE.cancel(tracePipelineTask);
            Logan.w("TrafficTraceSubManager " + msg, 3);
            MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
            return;
        }
        if (traceCollecting) {
            String msg = "handleTracePipeline 子进程保存一次trace";
            MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
            TraceFileStore.saveTraces(traceMap);
        } else {
            traceCollecting = TraceFileStore.isMarked("Collect", date);
            if (traceCollecting) {
                String msg = "handleTracePipeline 主进程已开始抓trace，子进程也开启抓trace";
                Logan.w("TrafficTraceSubManager " + msg, 3);
                MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
                TraceFileStore.activateTraces(traceMap, true);
                AppBus.getInstance().registerBackgroundListener(this, false);
            } else {
                String msg = "handleTracePipeline 主进程未开始抓trace，子进程不开启抓trace";
                MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
            }
        }
    }

    /**
     * An early return skips both addTraceSummaries and the scheduling, so traceMap stays empty,
     * initialized stays false and onBackground never saves.
     */
    public void init() {
        final String date = TimeUtil.currentSysDate();
        overLimit = TraceFileStore.isMarked("P0", date);
        if (overLimit && NetworkConfig.getInstance().getOverLimitThreshold() < 0) {
            String msg = "init 超过1G上报开关未开，且今天已经P0告警完了，直接返回";
            Logan.w("TrafficTraceSubManager " + msg, 3);
            MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
            return;
        }
        // The map is filled before the marker check, so activation has traces to work on.
        addTraceSummaries();
        traceCollecting = TraceFileStore.isMarked("Collect", date);
        if (traceCollecting) {
            // Activation runs on the executor, not on the caller's thread, so the log lines below
            // may be written before it happens.
            BackgroundTaskExecutor.INSTANCE.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            TraceFileStore.activateTraces(traceMap, true);
                            // The background listener is registered here, and also on activation
                            // from handleTracePipeline.
                            AppBus.getInstance().registerBackgroundListener(INSTANCE, false);
                        }
                    }, "activateTraceOnSubWhenInit");
            String msg = "init 主进程已开始抓trace，子进程也开启抓trace";
            Logan.w("TrafficTraceSubManager " + msg, 3);
            MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
        } else {
            String msg = "init 主进程未开始抓trace，子进程不开启抓trace";
            Logan.w("TrafficTraceSubManager " + msg, 3);
            MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
        }
        // Scheduled whether or not "Collect" is set, so a marker written later can still start
        // collecting. The first run comes after 10000 and then every 30000, in the executor's time
        // units.
        BackgroundTaskExecutor.INSTANCE.scheduleAtFixedRate(
                tracePipelineTask, 10000L, 30000L, "triggerHandleTraceOnSubWhenInit");
        initialized = true;
    }

    /**
     * put replaces any value under the same key, so a second call swaps in fresh trace objects.
     */
    public final void addTraceSummaries() {
        // 原始类型的Map，以便放入不同类型的trace
        ConcurrentHashMap map = traceMap;
        map.put("URIDetail", new UriDetailTrace());
        map.put("nativeHostDetail", new NativeHostDetailTrace());
        map.put("sharkSummary", new SourceSummaryTrace("shark", true));
        map.put("daxiangSummary", new SourceSummaryTrace("IMSocket", true));
        map.put("mtliveSummary", new MtliveSummaryTrace());
        map.put("pikeSummary", new SourceSummaryTrace("pike", true));
        map.put("cronetSummary", new SourceSummaryTrace("cronetMetrics", true));
        map.put("novel", new SourceSummaryTrace("novel", false));
        map.put("vod", new SourceSummaryTrace("vod", false));
        map.put("pageStack", new PageStackTrace());
        BaseMetric metric = BackgroundTaskExecutor.getInstance().getTraceMetric();
        // The key is the metric's own name; if it matches one of the fixed keys above, it replaces
        // that entry.
        map.put(metric.getName(), metric);
    }

    /**
     * Saving is handed to the executor so it does not run on the thread that delivers the
     * background event.
     */
    @Override
    public void onBackground() {
        if (!initialized) {
            return;
        }
        BackgroundTaskExecutor.INSTANCE.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        TraceFileStore.saveTraces(traceMap);
                        String msg = "onBackground 子进程切后台保存一次trace";
                        MetricxLogger.getInstance().log("TrafficTraceSubManager", msg);
                    }
                }, "triggerSaveTraceOnSubWhenBackground");
    }

    /**
     * Returns the live static map under a raw type, so callers can put values of any type into it.
     */
    public static ConcurrentHashMap getTraceMap() {
        return traceMap;
    }

    public static TrafficTraceSubManager getInstance() {
        return INSTANCE;
    }
}
