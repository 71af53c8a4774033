/*
 * Supplies crash-reporter settings by reading the user id and app name from shared parameter
 * groups and the process name from the process utility. Each getter catches any Throwable, passes
 * it to the optional reporter under its own tag, and then returns an empty string, so a failed
 * lookup never reaches the crash reporter.
 */
package com.talmetia.android.wrapper.apm;

import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.crashreporter.CrashReporterConfig;
import com.sankuai.common.utils.ProcessUtils;

public class CrashReportConfig extends CrashReporterConfig {

    /**
     * May be null; every use is null-checked, so failures are then dropped without a report.
     */
    public ErrorReporter reporter;
    public CrashReportConfig(ErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public String getUserId() {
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
    public String getAppName() {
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

    @Override
    public String getOption() {
        return "";
    }
}
