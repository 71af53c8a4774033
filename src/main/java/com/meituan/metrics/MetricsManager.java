/*
 * Entry point of the metrics SDK. It returns the application context from ContextSingleton and a
 * single Config instance.
 */
package com.meituan.metrics;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

/**
 * 指标 SDK 入口：应用 Context 与配置
 */
public final class MetricsManager {

    /**
     * 调试模式下流量统计不受远程开关限制
     */
    public static boolean debug;

    private static final MetricsManager INSTANCE = new MetricsManager();

    private final Config config = new Config();

    private MetricsManager() {
    }

    public static MetricsManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ContextSingleton.getInstance();
    }

    public Config getConfig() {
        return config;
    }

    /**
     * 指标配置
     */
    public static final class Config {
        /**
         * Volatile, so a read on any thread sees the latest write. Nothing here assigns it, so it
         * stays false.
         */
        private volatile boolean trafficDisabled;

        public boolean isTrafficDisabled() {
            return trafficDisabled;
        }
    }
}
