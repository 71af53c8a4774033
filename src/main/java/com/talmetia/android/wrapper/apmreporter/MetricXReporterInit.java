/*
 * Hands the same BufferedErrorReporter instance to the env, metrics and crash builders as their
 * reporter argument, and registers an init step that flushes its queue.
 */
package com.talmetia.android.wrapper.apmreporter;

import com.meituan.android.mmpaas.annotation.Builder;
import com.meituan.android.mmpaas.annotation.Init;
import com.talmetia.android.wrapper.apm.ErrorReporter;
import com.talmetia.android.wrapper.apm.MetricXAdapter;

public class MetricXReporterInit {
    @Builder(targetType = MetricXAdapter.class, targetMethod = "envBuilder", targetParameter = "reporter", id = "envReporterBuilder")
    public static ErrorReporter buildEnvReporter() {
        return BufferedErrorReporter.getReporter();
    }

    @Builder(targetType = MetricXAdapter.class, targetMethod = "apmBuilder", targetParameter = "reporter", id = "apmReporterBuilder")
    public static ErrorReporter buildApmReporter() {
        return BufferedErrorReporter.getReporter();
    }

    @Builder(targetType = MetricXAdapter.class, targetMethod = "crashBuilder", targetParameter = "reporter", id = "crashReporterBuilder")
    public static ErrorReporter buildCrashReporter() {
        return BufferedErrorReporter.getReporter();
    }

    /**
     * Declared to depend on sniffer.init, so queued errors are sent only after Sniffer is set up;
     * from then on reports bypass the queue.
     */
    @Init(id = "apmreporter.init", supportMultipleProcess = true, mustFinishOnStage = false, dependsInitIds = "sniffer.init")
    public static void init() {
        BufferedErrorReporter.getReporter().flush();
    }
}
