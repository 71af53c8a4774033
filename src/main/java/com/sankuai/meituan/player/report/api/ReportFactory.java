/*
 * Installs a VodReportCallback lazily: tryLoad builds a class named by a string through reflection
 * and stores the instance in the shared static reporter, which getReporter hands to callers;
 * setReporter can replace it directly.
 */
package com.sankuai.meituan.player.report.api;

import android.content.Context;
import android.util.Log;

public class ReportFactory {

    public static boolean loaded = false;

    public static VodReportCallback reporter = null;

    public ReportFactory() {
    }

    public static void tryLoad(Context context) {
        if (context != null && !loaded) {
            // Set before the attempt, so a failed or mismatched load is never retried; a null
            // context returns without setting it.
            loaded = true;

            try {
                Class<?> cls = Class.forName("com.sankuai.meituan.player.report.MTVodReportEventManager");
                Object object = cls.getConstructor().newInstance();
                if (object instanceof VodReportCallback) {
                    BgBusinessMobileTrafficTrace.init(context.getApplicationContext());
                    ReportFactory.setReporter((VodReportCallback) object);
                }
            } catch (Exception e) {
                Log.d("MTVodReportFactory", "tryLoad: failed cause by " + e.toString());
            }
        }
    }

    public static VodReportCallback getReporter() {
        return reporter;
    }

    public static void setReporter(VodReportCallback reporter) {
        ReportFactory.reporter = reporter;
    }
}
