package com.talmetia.android.wrapper.apm;

import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.crashreporter.c_2;
import com.sankuai.common.utils.ProcessUtils;

/**
 * Base crash config. Its getters catch any Throwable, report it when a reporter is set and return
 * an empty string instead.
 */
public class CrashReportConfig extends c_2 {

    /**
     * May be null; every use checks it first.
     */
    public ErrorReporter reporter;
    public CrashReportConfig(ErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public String q() {
        try {
            return MmpaasParams.INSTANCE.group("user").get("userId", "");
        } catch (Throwable t) {
            if (reporter != null) {
                reporter.report("crashBuilder_getUserId", t);
            }
        }

        return "";
    }

    @Override
    public String e() {
        try {
            return MmpaasParams.INSTANCE.group("service").get("perfAppName", "");
        } catch (Throwable t) {
            if (reporter != null) {
                reporter.report("crashBuilder_getAppNameForFlashBack", t);
            }
        }

        return "";
    }

    @Override
    public String n() {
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
    public String k() {
        return "";
    }
}
