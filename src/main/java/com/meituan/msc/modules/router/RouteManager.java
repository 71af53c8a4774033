package com.meituan.msc.modules.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Route overrides by appId: which container a mini-program opens in when its route config says
 * so. Without an override the app's own route applies.
 */
public class RouteManager {
    public static final Map<String, String> routeOverrides = new ConcurrentHashMap<>();

    public static void resetRoute(String appId) {
        if (appId != null) {
            routeOverrides.remove(appId);
        }
    }
}
