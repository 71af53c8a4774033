package com.meituan.msc.modules.router;

import com.meituan.msc.modules.reporter.MSCLogger;

/**
 * Reloads the route config. This app is sent no route config (no route config service), so
 * RouteManager keeps only the overrides set in process.
 */
public class RouteConfigUpdater {
    public static void update() {
        MSCLogger.i("RouteConfigUpdater", "update", RouteManager.routeOverrides.keySet());
    }
}
