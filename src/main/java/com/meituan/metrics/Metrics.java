/*
 * Times a cold start on the elapsed-realtime clock. setLaunchStartTime records the start. Each
 * addLaunchStep stores the time since the start under its name, in insertion order.
 * reportLaunchSpeed adds a total, logs the map once and locks the meter, and
 * disableLaunchSpeedMeter drops the steps and stops all of it for good. Every method that touches
 * this state is synchronized on the single instance.
 */
package com.meituan.metrics;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.android.common.metricx.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 冷启动测速：setLaunchStartTime 记录进程启动时刻，addLaunchStep 记录各阶段耗时（相对启动），reportLaunchSpeed 结束测速并输出结果，disableLaunchSpeedMeter 关闭测速
 */
public final class Metrics {

    private static final Metrics INSTANCE = new Metrics();

    private final Map<String, Long> steps = new LinkedHashMap<>();
    /**
     * -1 means no start time has been recorded, and steps and reports are ignored until one is
     * set.
     */
    private long startElapsed = -1;
    private boolean disabled;
    private boolean reported;

    private Context context;
    private com.meituan.metrics.config.MetricsConfig config;

    private Metrics() {
    }

    /**
     * Starts the metrics with the app's config.
     */
    public synchronized void init(Context context, com.meituan.metrics.config.MetricsConfig config) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
        Logger.getLogger().debug("metrics init");
    }

    public static Metrics getInstance() {
        return INSTANCE;
    }

    public synchronized void setLaunchStartTime(long processStartElapsed) {
        if (!disabled && !reported) {
            startElapsed = processStartElapsed;
        }
    }

    public synchronized void addLaunchStep(String step) {
        if (disabled || reported || startElapsed < 0 || step == null) {
            return;
        }
        // A repeated step name overwrites its time but keeps its first position. For example, a
        // start at 1000 and a step at 1350 stores 350.
        steps.put(step, SystemClock.elapsedRealtime() - startElapsed);
    }

    public synchronized void disableLaunchSpeedMeter() {
        disabled = true;
        steps.clear();
    }

    public synchronized void reportLaunchSpeed() {
        if (disabled || reported || startElapsed < 0) {
            return;
        }
        // Set before logging, so a second call stops at the guard and the result is logged once.
        reported = true;
        steps.put("total", SystemClock.elapsedRealtime() - startElapsed);
        Logger.getLogger().debug("launch speed: " + steps);
    }
}
