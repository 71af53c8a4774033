/*
 * forEngine starts a tag map with the engine's app id, and create adds page id, path, open type
 * and first-launch on top of it.
 */
package com.meituan.msc.modules.reporter;

import com.meituan.msc.modules.engine.Engine;

import java.util.HashMap;
import java.util.Map;

/**
 * The tags a report carries for where it comes from: the app, and the page and launch when known.
 */
public class ReportContext {
    public final Map<String, Object> tags = new HashMap<>();

    public static ReportContext create(Engine engine, String pageId, String pagePath, String openType, Boolean isFirstLaunch) {
        ReportContext context = forEngine(engine);
        putIfSet(context.tags, "pageId", pageId);
        putIfSet(context.tags, "pagePath", pagePath);
        putIfSet(context.tags, "openType", openType);
        // Boolean false is kept, only null is skipped: create(null, "3", null, "navigateTo",
        // false) gives pageId, openType and isFirstLaunch=false.
        putIfSet(context.tags, "isFirstLaunch", isFirstLaunch);
        return context;
    }

    public static ReportContext forEngine(Engine engine) {
        ReportContext context = new ReportContext();
        if (engine != null) {
            putIfSet(context.tags, "mscAppId", engine.getAppId());
        }
        return context;
    }

    /**
     * A null value leaves the key out instead of storing null.
     */
    private static void putIfSet(Map<String, Object> tags, String key, Object value) {
        if (value != null) {
            tags.put(key, value);
        }
    }
}
