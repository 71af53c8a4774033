/*
 * Gates and runs background exception monitoring, and reports results asynchronously. init must
 * run first, because it stores the MonitorConfig and creates the scheduler that startMonitoring,
 * shouldSample, reportAsync and getRateLimit read. startMonitoring checks, in order, that a config
 * exists, that the API level is high enough, that the config is enabled, and that a random sample
 * passes. Only then does it start ExceptionMonitorManager. reportAsync hands a JSON object to the
 * optional callback and sends it as a Log through BabelClient.
 */
package com.meituan.metrics;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.common.ExceptionMonitorManager;
import com.meituan.metrics.common.MetricsStorage;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 后台异常监控
 */
public class BackgroundExceptionMonitor {

    private static final String TAG = "Metrics.BgExp";
    public MonitorConfig config;

    public ScheduledExecutorService scheduler;

    /**
     * 初始化配置与延迟任务线程
     */
    public void init(MonitorConfig config) {
        this.config = config;
        scheduler = Jarvis.newSingleThreadScheduledExecutor("metricx-delay-task");
    }

    /**
     * 开始监控
     */
    public void startMonitoring() {
        if (config == null) {
            Logger.log(TAG, "callback is null, return!");
            return;
        }
        if (Build.VERSION.SDK_INT < 30) {
            //只支持 API30 及更高版本
            Logger.log(TAG, "< android R, return.");
            return;
        }
        if (!config.enable()) {
            Logger.log(TAG, "not enable, return.");
            return;
        }
        // A failed sample is recorded in MetricsStorage before returning, so runs that were
        // skipped can be counted separately from runs that were disabled.
        if (!shouldSample()) {
            MetricsStorage.getInstance().onSampleSkipped();
            Logger.log(TAG, "not need report, return");
            return;
        }
        Logger.log(TAG, "start background exception monitor");

        ExceptionMonitorManager.getInstance().start();
    }

    public static final BackgroundExceptionMonitor INSTANCE = new BackgroundExceptionMonitor();

    public static BackgroundExceptionMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * 按采样率判断是否上报
     */
    public final boolean shouldSample() {
        // nextInt(100) yields 0 to 99, so the sample rate works as a percentage: with rate 20,
        // only values 0 to 19 pass, about 20% of runs. Rate 0 never passes and 100 or more always
        // passes.
        int sampleNum = new Random().nextInt(100);
        return sampleNum < config.getSampleRate();
    }

    /**
     * 上报数据
     */
    public void reportAsync(final JSONObject json, final ReportCallback callback) {
        // The upload runs on the single scheduler thread after a 1 second delay. Any Throwable,
        // including a failed JSON-to-Map conversion, is caught and only logged, so the caller
        // never sees it.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onReport(json);
                    }
                    //用于上报的数据格式
                    String jsonString = json.toString();
                    // The anonymous TypeToken subclass keeps the generic Map<String, Object> type
                    // so Gson can parse the JSON into a map for the Log's optional field.
                    Type realOptionalType = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map map = (Map) new Gson().fromJson(jsonString, realOptionalType);
                    Log.Builder builder = new Log.Builder("");
                    builder.tag("backgroud_termination_exception");
                    builder.lv4LocalStatus(true);
                    builder.optional(map);
                    builder.generalChannelStatus(true);
                    BabelClient.report(builder.build());
                    Logger.logFormat(TAG, "report success: %s", jsonString);
                } catch (Throwable e) {
                    Logger.log(TAG, "report exception " + e.getMessage());
                }
            }
        }, 1l, TimeUnit.SECONDS);
    }

    /**
     * This reads config directly, so it needs init to have run.
     */
    public int getRateLimit() {
        return config.getRateLimit();
    }

    public interface ReportCallback {
        void onReport(JSONObject json);
    }

    /**
     * getSampleRate is compared against 0 to 99 in shouldSample, so it is read as a percentage.
     */
    public interface MonitorConfig {
        boolean enable();

        int getSampleRate();

        int getRateLimit();
    }
}
