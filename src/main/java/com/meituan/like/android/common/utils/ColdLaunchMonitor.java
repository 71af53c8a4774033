/*
 * Wraps the Metrics launch-speed API for one cold start: startMonitor sets the start to the
 * process start time, addMonitorStep marks named steps, and report sends the result once; after
 * report, the hasReport flag turns further start and step calls into no-ops. Every call is also
 * logged through LogUtil.
 */
package com.meituan.like.android.common.utils;

import android.text.TextUtils;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.TimeUtil;

/**
 * 冷启动耗时监控
 */
public class ColdLaunchMonitor {
    private static final String TAG = "ColdLaunchMonitor";
    private static ColdLaunchMonitor instance;
    private boolean hasReport = false;

    private ColdLaunchMonitor() {

    }

    public static ColdLaunchMonitor getInstance() {
        if (instance == null) {
            instance = new ColdLaunchMonitor();
        }
        return instance;
    }


    public void startMonitor() {
        LogUtil.reportLoganWithTag(TAG, "ColdLaunchMonitor startMonitor.");
        // Skipped while EnvUtils.isOffline() is true, as are steps and the report.
        if (!hasReport && !EnvUtils.isOffline()) {
            Metrics.getInstance().setLaunchStartTime(TimeUtil.processStartElapsedTimeMillis());
        }
    }

    public void addMonitorStep(String key) {
        LogUtil.reportLoganWithTag(TAG, "ColdLaunchMonitor addMonitorStep: " + key);
        if (!hasReport && !EnvUtils.isOffline() && !TextUtils.isEmpty(key)) {
            Metrics.getInstance().addLaunchStep(key);
        }
    }

    /**
     * Not guarded by hasReport or the offline check, so it reaches Metrics on every call.
     */
    public void disableLaunchSpeedMeter() {
        LogUtil.reportLoganWithTag(TAG, "ColdLaunchMonitor disableLaunchSpeedMeter.");
        Metrics.getInstance().disableLaunchSpeedMeter();
    }

    public void report() {
        LogUtil.reportLoganWithTag(TAG, "ColdLaunchMonitor report.");
        if (!hasReport && !EnvUtils.isOffline()) {
            hasReport = true;
            Metrics.getInstance().reportLaunchSpeed();
        }
    }
}
