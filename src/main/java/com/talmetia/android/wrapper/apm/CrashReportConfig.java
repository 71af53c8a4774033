package com.talmetia.android.wrapper.apm;

import com.meituan.android.mmpaas.d_2;
import com.meituan.crashreporter.CrashReporterConfig;
import com.sankuai.common.utils.ProcessUtils;

/**
 * Base crash config. Its getters catch any Throwable, report it when a reporter is set and return
 * an empty string instead.
 */
public class CrashReportConfig extends CrashReporterConfig {

    /**
     * May be null; every use checks it first.
     */
    public ErrorReporter reporter;
    public CrashReportConfig(ErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public String getUserId() {
        try {
            return d_2.c.b("user").a("userId", "");
        } catch (Throwable t) {
            if (reporter != null) {
                reporter.report("crashBuilder_getUserId", t);
            }
        }

        return "";
    }

    @Override
    public String getAppName() {
        try {
            return d_2.c.b("service").a("perfAppName", "");
        } catch (Throwable t) {
            if (reporter != null) {
                reporter.report("crashBuilder_getAppNameForFlashBack", t);
            }
        }

        return "";
    }

    @Override
    public String getProcessName() {
        try {
            return ProcessUtils.getCurrentProcessName();
        } catch (Throwable t) {
            if (reporter != null) {
                reporter.report("crashBuilder_getProcessName", t);
            }
        }

        return "";
    }

    /**
     * Empty by default. MetricXAdapter overrides it only with a non-empty option.
     */
    @Override
    public String getOption() {
        return "";
    }
}
