/*
 * Reporter for one page load, built by create from an Engine and a target path. It records launch
 * timings relative to navigation start, reports the load result, page-not-found routes and a
 * first-time metric, and owns a PageMemoryMonitor that takeMemoryReporter hands off. When the
 * engine supplies a PageReporter, reportLoadResult delegates to it. Otherwise it emits a
 * zero-valued success-rate event itself, optionally tagged as a reload and carrying the codes held
 * by LoadErrorCodeRecorder.
 */
package com.meituan.msc.modules.container;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.msc.modules.reporter.ReportEvent;
import com.meituan.msc.common.utils.UrlUtils;
import com.meituan.msc.modules.apploader.events.LoadError;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.EngineErrors;
import com.meituan.msc.modules.engine.MSCHornRollbackConfig;
import com.meituan.msc.modules.page.PageReporter;
import com.meituan.msc.modules.reporter.BaseReporter;
import com.meituan.msc.modules.reporter.ReportContext;
import com.meituan.msc.modules.reporter.memory.PageMemoryMonitor;
import com.meituan.msc.modules.reporter.preformance.NavigationTimeBase;

public class PageLoadReporter extends BaseReporter {

    public String appId;
    public boolean isReload;
    public long launchTime;
    public PageMemoryMonitor memoryReporter;

    public PageLoadReporter(ReportContext reportContext, boolean isReload) {
        super(reportContext);
        this.isReload = isReload;

    }

    /**
     * The app id is copied from the engine so startMemoryReport can later build its monitor
     * without the engine.
     */
    public static PageLoadReporter create(Engine engine, Boolean isFirstLaunch, String targetPath, boolean isReload) {
        PageLoadReporter pageLoadReporter = new PageLoadReporter(
                ReportContext.create(engine, null, targetPath, null, isFirstLaunch),
                isReload);
        pageLoadReporter.appId = engine.getAppId();
        return pageLoadReporter;
    }

    /**
     * Nothing is reported when the engine is null or its app id is null or empty.
     */
    public void reportLoadResult(Context context, Engine engine, LoadError loadError) {
        if (engine == null) {
            return;
        }
        String appId = engine.getAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        PageReporter pageReporter = getPageReporter(engine);
        if (pageReporter != null) {
            pageReporter.reportLoadResult(context, loadError);
        } else {
            ReportEvent re = createEvent("msc.page.load.success.rate");
            // Reload tagging and error-code attachment both happen only while the
            // isRollbackReloadReport flag is false, and each check rereads the config.
            if (!MSCHornRollbackConfig.getInstance().getConfig().isRollbackReloadReport && isReload) {
                re.put("sourceFrom", "reload");
            }
            if (!MSCHornRollbackConfig.getInstance().getConfig().isRollbackReloadReport) {
                LoadErrorCodeRecorder.reportLoadErrorCodes(re, engine);
            }
            // errorMessage is null when there is no loadError, and the value is always 0.0 on this
            // path.
            re.put("errorMessage", loadError == null ? null : loadError.getMessage())
                    .put("errorCode", EngineErrors.getErrorCode(loadError))
                    .setValue(0.0)
                    .report();
        }
    }

    public void startMemoryReport() {
        // Creates a monitor for this reporter's app id and records entry immediately.
        memoryReporter = new PageMemoryMonitor(appId);
        memoryReporter.recordEnter();
    }

    public PageMemoryMonitor takeMemoryReporter() {
        // Ownership moves to the caller, so a second call returns null until startMemoryReport
        // runs again.
        PageMemoryMonitor ret = memoryReporter;
        memoryReporter = null;
        return ret;
    }

    public void recordLaunchTime(Engine engine, long launchTime) {
        this.launchTime = launchTime;
        addTime("launchFromProcessStart", NavigationTimeBase.getElapsedSinceNavigation());
        // The preload timings are added only when the engine recorded a non-zero preload start.
        // With navigation start 1000, preload start 1200 and launch 1500, they are 200 and 300.
        if (engine.getBasePreloadStartTime() != 0) {
            addTime("basePreloadFromProcessStart", engine.getBasePreloadStartTime() - NavigationTimeBase.getNavigationStartTime());
            addTime("launchFromBasePreloadStart", launchTime - engine.getBasePreloadStartTime());
        }
    }

    public void reportPageNotFound(String openType, String pagePath) {
        ReportEvent event = createEvent("msc.page.notfound.route.count")
                .put("openType", openType)
                .put("pagePath", pagePath)
                .put("purePath", UrlUtils.getPurePath(pagePath));
        event.send();
    }

    public void reportBikeFirstTime(Engine engine) {
        long elapsedSinceNavigation = NavigationTimeBase.getElapsedSinceNavigation();
        // Uses a separate reporter built from the engine alone, so this event does not carry this
        // page's target path or first-launch context.
        final BaseReporter reporter = new BaseReporter(ReportContext.forEngine(engine));
        reporter.setEventName("msc.bikeFirstTime")
                .setValue(elapsedSinceNavigation).send();
    }

    public long getLaunchTime() {
        return launchTime;
    }
}
