/*
 * Pre-parses one page's CSS on the native-modules queue thread when the logic layer passes a page
 * path, and clears that file's native parse cache when the module is destroyed. Only the first
 * eligible path is parsed: a launch-time CSS path set through setLaunchCssPath, or an earlier
 * pre-parse, blocks later ones. shouldSkipCssParse limits parsing to a single page of a single
 * app. The queue comes from the view manager's configuration for the current service context, and
 * both parsing and cache clearing run on that queue.
 */
package com.meituan.msc.render.rn;

import android.text.TextUtils;

import com.meituan.android.msc.csslib.CSSParserNative;
import com.meituan.msc.common.utils.UrlUtils;
import com.meituan.msc.jse.bridge.queue.ReactQueueConfiguration;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.ServiceEngineModule;
import com.meituan.msc.modules.manager.BaseModule;
import com.meituan.msc.modules.manager.ModuleName;
import com.meituan.msc.modules.page.render.ICssPreParseManager;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msc.modules.service.ServiceAppContext;
import com.meituan.msc.modules.viewmanager.ViewManagerModule;
import com.meituan.msc.util.perf.PerformanceMonitor;
import com.meituan.msc.utils.CssFileUtils;

/**
 * 逻辑层透传page path 给渲染层预解析CSS.
 */
@ModuleName(name = "CssPreParseManager")
public class CssPreParseManager extends BaseModule implements ICssPreParseManager {
    /**
     * The hex identity hash keeps log lines from different instances apart.
     */
    public final String tag = "CssPreParseManager@" + Integer.toHexString(hashCode());
    /**
     * Holds a page path, not a file path; written on the caller's thread and read from queued
     * runnables, hence volatile.
     */
    public volatile String preParsedCssPath;
    /**
     * Holds an already resolved CSS file path, unlike preParsedCssPath.
     */
    public volatile String launchCssPath;

    /**
     * Returns null when the service has no app context yet; callers then log and skip queueing.
     */
    public static ReactQueueConfiguration getQueueConfiguration(Engine engine) {
        ServiceEngineModule serviceEngineModule = engine.getModule(ServiceEngineModule.class);
        ServiceAppContext serviceAppContext = serviceEngineModule.getServiceAppContext();
        if (serviceAppContext == null) return null;
        ViewManagerModule viewManagerModule =
                engine.getModule(ViewManagerModule.class);
        ReactQueueConfiguration queueConfiguration =
                viewManagerModule.getQueueConfiguration(serviceAppContext.getId());
        return queueConfiguration;
    }

    @Override
    public void onDestroy() {
        // A pre-parsed page path takes priority over the launch path. The file path is resolved on
        // the calling thread, and the cache is cleared on the same queue that parseCssFile runs
        // on.
        if (!TextUtils.isEmpty(preParsedCssPath) || !TextUtils.isEmpty(launchCssPath)) {
            // launchCssPath is already a CSS file path (setLaunchCssPath).
            String cssFilePath = !TextUtils.isEmpty(preParsedCssPath)
                    ? CssFileUtils.getCssFilePath(getEngine(), preParsedCssPath) : launchCssPath;
            ReactQueueConfiguration queueConfiguration = getQueueConfiguration(getEngine());
            if (queueConfiguration == null) {
                MSCLogger.error(tag, null, "entryRemoved queueConfiguration is null");
                return;
            }
            queueConfiguration.getNativeModulesQueueThread().runOnQueue(new Runnable() {
                @Override
                public void run() {
                    MSCLogger.info(tag, "clearAllCssCache", cssFilePath, preParsedCssPath);
                    if (cssFilePath == null) {
                        MSCLogger.info(tag, "entryRemoved cssFilePath is null");
                        return;
                    }
                    CSSParserNative.clearCache(cssFilePath);
                }
            });
        }
    }

    // Pre-parsing only applies to one page of one mini program
    public final boolean shouldSkipCssParse(Engine engine, String pagePath) {
        // Returns false only when the app id matches this fixed id and the path without its query
        // is "/pages/store/index". For example, "/pages/store/index?x=1" is parsed, while any
        // other page or app is skipped.
        if(TextUtils.equals(engine.getAppId(), "YOUR_MSC_APP_ID")){
            String queryUrl = UrlUtils.getPathWithoutQuery(pagePath);
            if(TextUtils.equals(queryUrl,"/pages/store/index")){
                return false;
            }
        }
        return true;
    }

    public final void parseCssFile(Engine engine, String pagePath) {
        // A page whose CSS file path cannot be resolved is logged and not parsed.
        String cssFilePath = CssFileUtils.getCssFilePath(engine, pagePath);
        if (cssFilePath == null) {
            MSCLogger.error(tag, null, "cssFilePath is null", engine.getAppId(), pagePath);
            return;
        }

        // The native library must be loaded before parseCssFile is called.
        CSSParserNative.ensureLoaded();
        PerformanceMonitor.begin("parse_css_file").addArg("file", cssFilePath);
        final int[] contentLength = {-1};
        // Content is supplied lazily through the reader; empty or null content is logged and still
        // returned to the parser unchanged.
        CSSParserNative.parseCssFile(cssFilePath, new CSSParserNative.ContentReader() {
            @Override
            public String read() {
                String cssFileContent = CssFileUtils.readCssFileContent(engine, pagePath);
                boolean isEmpty = TextUtils.isEmpty(cssFileContent);
                contentLength[0] = (isEmpty ? 0 : cssFileContent.length());
                if (isEmpty) {
                    MSCLogger.error(tag, null, "cssFileContent null, pagePath: ", pagePath,
                            ",cssFilePath: ", cssFilePath);
                }
                return cssFileContent;
            }
        });
        MSCLogger.info(tag, "parseCssFile end", engine.getAppId(), pagePath);
    }

    @Override
    public void preParseCss(String pagePath) {
        Engine engine = getEngine();
        // The checks run in order: app/page filter, launch-time parse, then earlier pre-parse.
        // Only the first call that passes all three goes on.
        if (shouldSkipCssParse(engine,pagePath)) {
            return;
        }
        if (!TextUtils.isEmpty(launchCssPath)) {
            MSCLogger.info(tag, "preParseCss,already parsed css at launch", engine.getAppId(), preParsedCssPath);
            return;
        }
        if (!TextUtils.isEmpty(preParsedCssPath)) {
            MSCLogger.info(tag, "preParseCss,already pre parsed css", engine.getAppId(), preParsedCssPath);
            return;
        }
        // The path is recorded before the queue lookup, so hasPreParsedCss reports true from here
        // on, whether or not the parse is actually queued.
        preParsedCssPath = pagePath;
        MSCLogger.info(tag, "preParseCss", engine.getAppId(), pagePath);
        ReactQueueConfiguration queueConfiguration = getQueueConfiguration(engine);
        if (queueConfiguration == null) {
            MSCLogger.error(tag, null, "preParseCss queueConfiguration is null");
            return;
        }
        // Parsing runs off the calling thread, on the native-modules queue.
        queueConfiguration.getNativeModulesQueueThread().runOnQueue(new Runnable() {
            @Override
            public void run() {
                parseCssFile(engine, pagePath);
            }
        });

    }

    @Override
    public boolean hasPreParsedCss() {
        // True once preParseCss accepts a path; it does not wait for the parse to finish.
        return !TextUtils.isEmpty(preParsedCssPath);
    }

    @Override
    public void setLaunchCssPath(String cssFilePath) {
        // Once set to a non-empty value, preParseCss returns early. onDestroy uses this path only
        // when no page was pre-parsed.
        this.launchCssPath = cssFilePath;
    }
}
