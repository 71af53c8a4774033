/*
 * Records the app's foreground state in static flags that AppForegroundChecker reads, and forwards
 * each switch to CrossDayMonitor.
 */
package com.meituan.like.android.init;

import com.meituan.like.android.common.monitor.CrossDayMonitor;
import com.sankuai.meituan.Lifecycle.ForegroundListener;

/**
 * App 前后台监听，由 MainApplication.startApp 注册到 LifecycleMonitor。注册前 isInitialized 为 false。
 */
public class AppLifecycleListener implements ForegroundListener {

    /**
     * Set by any constructor call and never cleared. It is volatile, like appForeground, so other
     * threads see the latest write.
     */
    private static volatile boolean initialized;
    /**
     * Starts false, so the app counts as background until the first onForeground.
     */
    private static volatile boolean appForeground;

    public AppLifecycleListener() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isAppForeground() {
        return appForeground;
    }

    @Override
    public void onForeground() {
        appForeground = true;
        CrossDayMonitor.getInstance().onAppEnterForeground();
    }

    @Override
    public void onBackground() {
        appForeground = false;
        CrossDayMonitor.getInstance().onAppEnterBackground();
    }
}
