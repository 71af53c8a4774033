/*
 * Listens for first-screen (FFP) reports from Weaver for a single page, holding the page reporter
 * and engine only weakly so the page can still be released. A report is handled only if the page
 * reporter is still alive and the report URL equals pageUrl, either exactly or once its query
 * string is removed. Handling copies selected metrics, plus every "sg_" metric, into a tag map
 * kept as commonTags. It then reports FFP to the engine's ReportService, works out the page
 * duration, reports first paint and the page reporter's FFP, and finally flushes the current
 * renderer's reporter.
 */
package com.meituan.msc.modules.page.render;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.weaver.interfaces.Weaver;
import com.meituan.android.common.weaver.interfaces.ffp.FFPReportListener;
import com.meituan.msc.modules.api.report.ReportService;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.MSCHornRollbackConfig;
import com.meituan.msc.modules.page.Page;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * description: 用于监听单个页面的FFP回调，并做相关处理与上报，注意防止内存泄漏
 */
public class MSCFFPReportListener implements FFPReportListener {

    /**
     * PageReporter弱引用，防止页面无法释放
     */
    private final WeakReference<PageReporter> pageReporterWeakReference;

    /**
     * The page this listener matches reports against.
     */
    private final String pageUrl;

    /**
     * Stays null until a report with non-empty metrics is handled; it is the same map that later
     * also receives pageDuration, widget, fType, ffpRate and purePath.
     */
    private Map<String, Object> commonTags;

    /**
     * 运行时弱引用
     */
    private final WeakReference<Engine> runtimeWeakReference;

    public MSCFFPReportListener(PageReporter pageReporter, String pageUrl, Engine runtime) {
        this.pageReporterWeakReference = new WeakReference<>(pageReporter);
        this.pageUrl = pageUrl;
        this.runtimeWeakReference = new WeakReference<>(runtime);
    }

    private void onMSCPageFFPReport(@NonNull FFPReportListener.FFPReport report) {
        final Map<String, String> ffpMetrics = report.getMetrics();
        // With no metrics nothing happens at all: commonTags keeps its old value and no report or
        // flush is made.
        if (ffpMetrics == null || ffpMetrics.isEmpty()) {
            return;
        }
        final Map<String, Object> tags = new HashMap<>();
        tags.put("mscAppId", ffpMetrics.get("mscAppId"));
        tags.put("mscAppVersion", ffpMetrics.get("mscAppVersion"));
        tags.put("basePkgVersion", ffpMetrics.get("basePkgVersion"));
        tags.put("publishId", ffpMetrics.get("publishId"));
        tags.put("pagePath", ffpMetrics.get("pagePath"));
        tags.put("runtimeSource", ffpMetrics.get("runtimeSource"));
        tags.put("isFirstPage", ffpMetrics.get("isFirstPage"));
        tags.put("renderType", ffpMetrics.get("renderType"));
        for (Map.Entry<String, String> entry : ffpMetrics.entrySet()) {
            if (entry.getKey().startsWith("sg_")) {
                tags.put(entry.getKey(), entry.getValue());
            }
        }
        commonTags = tags;

        Engine runtime = runtimeWeakReference.get();
        // If the engine has been collected, the ReportService call is skipped and trickRenderFFP
        // later gets null, so no flush happens either.
        ReportService reportService = runtime != null ? runtime.getService(ReportService.class) : null;
        if (reportService != null) {
            long pageStartTime = report.getPageStartTime();
            long pageFFPTime = report.getFFPTime();
            reportService.reportFFP(this.pageUrl, pageStartTime, pageFFPTime);
        }

        long pageDuration = report.getDuration();
        // Fallback when the report carries no duration. For example, a reporter start time of 1000
        // and a current time of 1500 give 500; if the reporter is gone or its start time is 0, the
        // duration becomes -1.
        if (pageDuration <= 0) {
            //降级处理
            PageReporter mscPageReporter = this.pageReporterWeakReference.get();
            long startTime = mscPageReporter != null ? mscPageReporter.getStartTime() : 0;
            if (startTime > 0) {
                pageDuration = System.currentTimeMillis() - startTime;
            } else {
                pageDuration = -1;
            }
        }
        tags.put("pageDuration", pageDuration);
        tags.put("widget", ffpMetrics.get("widget"));
        tags.put("fType", ffpMetrics.get("fType"));
        // The tag name differs from the metric key: ffpRate is read from "$sr".
        tags.put("ffpRate", ffpMetrics.get("$sr"));
        // 页面path
        tags.put("purePath", ffpMetrics.get("purePath"));
        //首屏时间上报
        com.meituan.msc.modules.page.PageReporter.create().reportFirstPaint(tags);
        // Read again because the page reporter may have been collected since onFFPReport checked
        // it.
        PageReporter pageReporter = this.pageReporterWeakReference.get();
        if (pageReporter != null) {
            pageReporter.reportFFP(report.getPageStartTime(), report.getFFPTime(), report.getMetrics());
        }
        // 触发一次renderer的上报flush
        trickRenderFFP(runtime);
    }

    @Override
    public final void onFFPReport(@NonNull FFPReport report) {
        // Once the page reporter is collected, every report is ignored.
        PageReporter pageReporter = pageReporterWeakReference.get();
        if (pageReporter == null) {
            return;
        }
        if (TextUtils.equals(report.getPageUrl(), pageUrl) || checkUCURLMatch(report.getPageUrl())) {
            onMSCPageFFPReport(report);
        }
    }

    public void registerListener() {
        // While the switch is off, the listener is never registered, so no reports arrive.
        if (!MSCHornRollbackConfig.getInstance().getConfig().enableMetricsTagsReport) {
            return;
        }
        Weaver.getInstance().registerListener(this, FFPReportListener.class);
    }

    @VisibleForTesting
    public void trickRenderFFP(@Nullable Engine runtime) {
        // Each missing link in the engine, page and renderer chain simply ends the flush without
        // error.
        if (runtime == null) {
            return;
        }
        Page page = runtime.getPage();
        if (page == null) {
            return;
        }
        BaseRenderer renderer = page.getRenderer();
        if (renderer == null) {
            return;
        }
        renderer.getReporter().flush();
    }

    public void unregisterListener() {
        if (!MSCHornRollbackConfig.getInstance().getConfig().enableMetricsTagsReport) {
            return;
        }
        Weaver.getInstance().unregisterListener(this, FFPReportListener.class);
    }

    private boolean checkUCURLMatch(String reportUrl) {
        if (reportUrl != null) {
            // For example, "pages/a?x=1" is cut to "pages/a" and then compared with pageUrl. A URL
            // with no '?' or one starting with '?' returns false here; the exact match is already
            // tested by the caller.
            int indexGet = reportUrl.indexOf('?');
            if (indexGet > 0) {
                reportUrl = reportUrl.substring(0, indexGet);
                return TextUtils.equals(reportUrl, pageUrl);
            }
        }
        return false;
    }

    public Map<String, Object> getCommonTags() {
        return commonTags;
    }
}
