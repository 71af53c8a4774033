/*
 * Builds the environment, metrics and crash settings objects and registers three init steps that
 * hand them to the metrics and crash libraries. The @Builder annotations state which init argument
 * each method supplies: buildEnv feeds the env of apm.setUp, buildMetricsConfig the config of
 * apm.init, and buildCrashConfig the config of crash.init, each taking an optional shared
 * ErrorReporter. The @Init attributes order the work: apm.setUp installs the environment, and both
 * apm.init and crash.init list it as a dependency. Environment and session values are read from
 * named parameter groups on each getter call rather than captured at build time.
 */
package com.talmetia.android.wrapper.apm;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.metricx.MetricsEnvironment;
import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Builder;
import com.meituan.android.mmpaas.annotation.Init;
import com.meituan.crashreporter.CrashReporterConfig;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.Metrics;
import com.meituan.snare.k;
import com.sankuai.common.utils.ProcessUtils;

public class MetricXAdapter {

    /**
     * Declared as the supplier of the env argument of apm.setUp; the reporter is marked optional
     * and may be null, which every getter below checks before reporting.
     */
    @Builder(targetType = MetricXAdapter.class, targetMethod = "apm.setUp", targetParameter = "env", id = "envBuilder")
    public static MetricsEnvironment.AppEnvironment buildEnv(final Context context, @AutoWired(id = "reporter", optional = true) final ErrorReporter reporter) {

        final Context appContext;
        if (context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }

        // Every getter reads its value inside try and, on any Throwable, reports it under an
        // envBuilder_ tag naming the getter and returns a fixed fallback, so the metrics library
        // never sees an exception from this object.
        return new MetricsEnvironment.AppEnvironment() {

            @Override
            public String getBuildVersion() {
                try {
                    // Delegates to getFullVersion, so the build version carries the build-time or
                    // build-number suffix, while getAppVersion below returns the bare version
                    // name.
                    return MetricXAdapter.getBuildVersion();
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getBuildVersion", t);
                    }
                }

                return "";
            }

            @Override
            public String getAppName() {
                try {
                    // The debug app name is preferred in debug builds when it is configured
                    boolean debug = com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("build").get("debug", false);
                    String appNameDebug = com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("service").get("perfAppNameDebug", "");
                    // Both keys are read before this check, so a failure reading either one lands
                    // in the catch and yields an empty name instead of falling back to
                    // perfAppName.
                    if (debug && !TextUtils.isEmpty(appNameDebug)) {
                        return appNameDebug;
                    }

                    return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("service").get("perfAppName", "");
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getAppName", t);
                    }
                }

                return "";
            }

            @Override
            public String getAppVersion() {
                try {
                    return MetricXAdapter.getAppVersion();
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getAppVersion", t);
                    }
                }

                return "";
            }

            @Override
            public long getCityId() {
                try {
                    // -1 is both the missing-key default and the failure fallback, so callers
                    // cannot tell an unset city from a read error.
                    long cityId = com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("city").get("cityId", -1L);
                    return cityId;
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getCityId", t);
                    }
                }

                return -1L;
            }

            @Override
            public String getUuid() {
                try {
                    return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("device").get("uuid", "");
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getUuid", t);
                    }
                }

                return "";
            }

            @Override
            public String getUserId() {
                try {
                    return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("user").get("userId", "");
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getUserId", t);
                    }
                }

                return "";
            }

            @Override
            public String getChannel() {
                try {
                    return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("build").get("channel", "");
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getChannel", t);
                    }
                }

                return "";
            }

            @Override
            public long getVersionCode() {
                try {
                    // A missing key and a failed read both yield 0.
                    return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("build").get("versionCode", 0);
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getVersionCode", t);
                    }
                }

                return 0;
            }

            @Override
            public String getApkHash() {
                try {
                    return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("build").get("apkHash", "");
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getApkHash", t);
                    }
                }

                return "";
            }

            @Override
            public String getToken() {
                try {
                    // The debug token is preferred in debug builds when it is configured
                    boolean debug = com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("build").get("debug", false);
                    String debugToken = com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("service").get("perfTokenDebug", "");
                    // As with the app name, a failed read of either token key returns an empty
                    // token rather than falling back to perfToken.
                    if (debug && !TextUtils.isEmpty(debugToken)) {
                        return debugToken;
                    }

                    return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("service").get("perfToken", "");
                } catch (Throwable t) {
                    if (null != reporter) {
                        reporter.report("envBuilder_getToken", t);
                    }
                }

                return "";
            }
        };
    }

    /**
     * Declared as the supplier of the config argument of apm.init. The main-process check runs
     * once here, so the flags below keep the value found at build time whenever they are asked
     * later.
     */
    @Builder(targetType = MetricXAdapter.class, targetMethod = "apm.init", targetParameter = "config", id = "apmBuilder")
    private static MetricsConfig buildMetricsConfig(Context context, @AutoWired(id = "reporter", optional = true) final ErrorReporter reporter) {
        final boolean mainProcess = ProcessUtils.isMainProcess(context);
        // The b override answers null, and the four boolean overrides all answer the captured
        // main-process flag, so they return true only in the main process.
        return new MetricsConfig() {

            @Override
            public String b() {
                return null;
            }

            @Override
            public boolean u() {
                return mainProcess;
            }

            @Override
            public boolean w() {
                return mainProcess;
            }

            @Override
            public boolean r() {
                return mainProcess;
            }

            @Override
            public boolean s() {
                return mainProcess;
            }

            @Override
            public com.meituan.metrics.MetricsProviders.SessionProvider getSessionProvider() {
                // A new provider is created on each getSessionProvider call; its getSession
                // rereads the lx session every time and, after reporting under
                // apmBuilder_getSession, falls back to an empty string.
                return new com.meituan.metrics.MetricsProviders.SessionProvider() {
                    @Override
                    public String getSession() {
                        try {
                            return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("lx").get("session", "");
                        } catch (Throwable t) {
                            if (null != reporter) {
                                reporter.report("apmBuilder_getSession", t);
                            }
                        }

                        return "";
                    }
                };
            }
        };
    }

    /**
     * Empty string when versionName is unset; getFullVersion and getAppVersion both build on it.
     */
    public static String getVersionName() {
        return com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("build").get("versionName", "");
    }

    public static String getBuildVersion() {
        return getFullVersion();
    }

    // Version name with the build time suffix, or the build number when that is missing
    public static String getFullVersion() {
        com.meituan.android.mmpaas.ParamGroup buildConfig = com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("build");
        String timeStamp = "";
        try {
            String buildTime = buildConfig.get("buildTime", "");
            // Splits on literal dots and keeps the second piece, so buildTime "1.42" gives "42".
            // With no dot or an empty buildTime the array has one element, indexing [1] throws,
            // and the catch leaves timeStamp empty.
            String[] items = buildTime.split("\\.");
            timeStamp = items[1];
        } catch (Throwable t) {
            // ignore
        }
        // Falls back to buildNum; if that is empty too, the version name is returned with no
        // suffix.
        if (TextUtils.isEmpty(timeStamp)) {
            timeStamp = buildConfig.get("buildNum", "");
        }
        String version = getVersionName();
        if (!TextUtils.isEmpty(timeStamp)) {
            // For example, versionName "3.0" with buildTime "1.42" becomes "3.0.42".
            version = version + "." + timeStamp;
        }
        return version;
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    /**
     * Declared as the supplier of the config argument of crash.init; every wired value is
     * optional. The overrides of o, l and getOption use the wired value when present and otherwise
     * defer to CrashReportConfig.
     */
    @Builder(targetType = MetricXAdapter.class, targetMethod = "crash.init", targetParameter = "config", id = "crashBuilder")
    public static CrashReporterConfig buildCrashConfig(
        @AutoWired(id = "snare", optional = true) final k snare,
        @AutoWired(id = "crash", optional = true) final com.meituan.crashreporter.crash.b_2 crash,
        @AutoWired(id = "logan", optional = true) final boolean logan,
        @AutoWired(id = "option", optional = true) final String option,
        @AutoWired(id = "reporter", optional = true) ErrorReporter reporter
    ) {
        return new CrashReportConfig(reporter) {
            @Override
            public k o() {
                return snare == null ? super.o() : snare;
            }

            @Override
            public String getOption() {
                // A null or empty option both defer to the parent, which answers an empty string.
                return TextUtils.isEmpty(option) ? super.getOption() : option;
            }

            @Override
            public boolean isLoganEnabled() {
                // Returned as wired, with no fallback to the parent value.
                return logan;
            }

            @Override
            public com.meituan.crashreporter.crash.b_2 l() {
                return crash == null ? super.l() : crash;
            }
        };
    }

    /**
     * Installs the environment into the metrics singleton; apm.init and crash.init both list this
     * id as a dependency, so the environment is set before either library starts.
     */
    @Init(id = "apm.setUp", supportMultipleProcess = true, runStage = "appAttach")
    public static void setUp(@AutoWired(id = "env") final MetricsEnvironment.AppEnvironment env) {
        MetricsEnvironment.getInstance().setAppEnvironment(env);
    }

    /**
     * Also waits for config.init; the config argument comes from buildMetricsConfig.
     */
    @Init(id = "apm.init", supportMultipleProcess = true, runStage = "appAttach", dependsInitIds = {"apm.setUp", "config.init"})
    public static void apmInit(Context context, @AutoWired(id = "config") MetricsConfig config) {
        Metrics.getInstance().init(context, config);
    }

    /**
     * Lists only apm.setUp as a dependency, not apm.init; its config argument comes from
     * buildCrashConfig.
     */
    @Init(id = "crash.init", supportMultipleProcess = true, runStage = "appAttach", dependsInitIds = "apm.setUp", priority = 50000)
    public static void crashInit(Context context, @AutoWired(id = "config") CrashReporterConfig config) {
        com.meituan.crashreporter.CrashReporter.getInstance().init(context, config);
    }
}
