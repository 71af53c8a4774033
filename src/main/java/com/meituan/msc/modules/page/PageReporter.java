/*
 * Builds and sends page and launch telemetry events, each made by record(name), given tags, then
 * sent within the same call. reportLoad reads the page path, start scene and launch time from an
 * ActivityLifecycleHandler and hands them to reportLoadSuccess. The other report methods take
 * their data from the caller. The constructor, reportLoadSuccess and reportLaunchStart also set
 * common tags on the reporter (SDK version, app id). metric returns an unsent event for the caller
 * to finish.
 */
package com.meituan.msc.modules.page;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.msc.common.utils.IntentUtils;
import com.meituan.msc.common.utils.UrlUtils;
import com.meituan.msc.modules.container.ActivityLifecycleHandler;
import com.meituan.msc.modules.apploader.events.LoadError;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.EngineErrors;
import com.meituan.msc.modules.reporter.MSCReporter;
import com.meituan.msc.modules.reporter.ReportEvent;

import java.util.Map;

public class PageReporter extends MSCReporter {

    public PageReporter() {
        // The SDK version is set once per instance as a common tag, not on each event.
        commonTag("sdkVersion", "1.44.17");
    }

    public void reportLoad(ActivityLifecycleHandler activityDelegate) {
        String pagePath = activityDelegate.getPagePath();
        Engine engine = activityDelegate.getEngine();
        // No explicit page path: fall back to the app's root path when available
        if (TextUtils.isEmpty(pagePath) && engine != null &&
                engine.getAppConfig() != null &&
                engine.getAppConfig().isReady() &&
                engine.getRuntime().isLaunchPathEnabled()) {
            pagePath = engine.getAppConfig().getRootPath();
        }
        // The fallback may not apply, for example when the app config is not ready, so a null path
        // becomes "" and the pagePath tag is never null.
        if (pagePath == null) {
            pagePath = "";
        }

        // Launches flagged by the startFromMinProgram intent extra count as navigateToMiniProgram;
        // all others count as portal.
        String startScene = IntentUtils.getBooleanExtra(activityDelegate.getIntent(), "startFromMinProgram", false) ? "navigateToMiniProgram" : "portal";
        long startTime = activityDelegate.getLaunchStartTime();
        // Duration is measured up to the moment of reporting, for example a start of 1000 ms and a
        // current time of 1600 ms gives 600. A start time of 0 or less gives -1.
        long launchDuration = startTime > 0 ?
                (System.currentTimeMillis() - startTime) :
                -1;

        reportLoadSuccess(activityDelegate.getAppId(), activityDelegate.isWidget(), pagePath, startScene, launchDuration);
    }

    public void reportLoadSuccess(String appId, boolean isWidget, String pagePath, String startScene, long launchDuration) {
        commonTag("mscAppId", appId);
        if (pagePath == null) {
            pagePath = "";
        }
        // The pure path is derived from the path after null has become "", so UrlUtils always gets
        // a non-null string.
        String pureRoutePath = UrlUtils.getPurePath(pagePath);
        record("msc.user.foundation.load.success")
                .tag("widget", String.valueOf(isWidget))
                .tag("pagePath", pagePath)
                .tag("purePath", pureRoutePath)
                .tag("startScene", startScene)
                .tag("launchDuration", launchDuration)
                .send();
    }

    public void reportLaunchStart(String appId, boolean isWidget, String pagePath, String startScene) {
        commonTag("mscAppId", appId);
        if (pagePath == null) {
            pagePath = "";
        }
        String pureRoutePath = UrlUtils.getPurePath(pagePath);
        record("msc.user.launch.start")
                .tag("widget", String.valueOf(isWidget))
                .tag("pagePath", pagePath)
                .tag("purePath", pureRoutePath)
                .tag("startScene", startScene)
                .send();
    }

    /**
     * The caller's params map supplies every tag for this event.
     */
    public void reportFirstPaint(Map<String, Object> params) {
        record("msc.user.page.ffp")
                .tags(params)
                .send();
    }

    public void reportPageLoadSuccess(Map<String, Object> params, String startScene, long launchDuration, long pageDuration) {
        record("msc.user.page.load.success")
                .tags(params)
                .tag("startScene", startScene)
                .tag("launchDuration", launchDuration)
                .tag("pageDuration", pageDuration)
                .send();
    }

    public void reportPageStart(Map<String, Object> params) {
        record("msc.user.page.start")
                .tags(params)
                .send();
    }

    public static PageReporter create() {
        return new PageReporter();
    }

    /**
     * Unlike the report methods, this does not send the event; the caller adds tags and calls
     * send.
     */
    public ReportEvent metric(String name) {
        return record(name);
    }

    /**
     * The page's load result: success rate 1 without an error, else 0 with the error.
     */
    public void reportLoadResult(Context context, LoadError loadError) {
        // A failed load still sends an event; its value is 0.
        ReportEvent event = record("msc.page.load.success.rate").setValue(loadError == null ? 1 : 0);
        if (loadError != null) {
            // The error code is looked up through EngineErrors rather than read from the
            // LoadError.
            event.put("errorCode", EngineErrors.getErrorCode(loadError)).put("errorMessage", loadError.getMessage());
        }
        event.send();
    }
}
