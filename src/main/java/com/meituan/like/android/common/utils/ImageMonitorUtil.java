/*
 * Hooks image-load reporting into Picasso. startMonitor draws a sample once and, if it passes,
 * installs a reporter that sends successful loads to report and failed loads to reportErrorData.
 * report keeps only images whose originalUrl is an http(s) address and derives totalDuration from
 * two timestamps in the side map. It then prints to the debug log offline or sends a Babel log
 * online. Both report paths write the current sampleRate into the side map under "$sr". That value
 * is whatever shouldMonitor last stored, or 0.1 if it never replaced it.
 */
package com.meituan.like.android.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.Log;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.ImageDataReporter;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class ImageMonitorUtil {

    /**
     * Scale for the sampling draw: a rate between 0 and 1 times this gives how many of 10,000
     * possible draws pass.
     */
    public static final int BASIC_RATE_MAX = 10_000;

    private static final String KEY_ORIGINAL_URL = "originalUrl";
    private static final String KEY_START_TIME = "t2_startReqCacheT";
    private static final String KEY_END_TIME = "t7_endReqImgT";

    private static final String TAG = "ImageMonitorUtil";

    private static final String HORN_KEY_REPORT_SAMPLE = "image_monitor_report_sample";

    /**
     * Starts at 0.1 and is replaced only by shouldMonitor in online builds, with the remote value
     * (default 1.0). Offline it stays 0.1, and that is what "$sr" then carries.
     */
    private static double sampleRate = 0.1;

    /**
     * True only for a non-null map whose originalUrl is a non-empty String starting with "http",
     * so https addresses pass too. A missing key, a non-String value or an empty string gives
     * false, and any exception is logged and also gives false.
     */
    public static boolean isRemoteImage(Map<String, Object> optional) {
        try {
            if (optional == null) {
                return false;
            }
            if (optional.containsKey(KEY_ORIGINAL_URL) && optional.get(KEY_ORIGINAL_URL) instanceof String) {
                String originalUrl = (String) optional.get(KEY_ORIGINAL_URL);
                if (TextUtils.isEmpty(originalUrl)) {
                    return false;
                }
                return originalUrl.startsWith("http");
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "判断是否为远程图片失败, error = " + e.getMessage());
        }
        return false;
    }

    /**
     * Non-http images are dropped before anything is added to either map.
     */
    public static void report(Map<String, Object> details, Map<String, Object> optional) {
        if (!isRemoteImage(optional)) {
            return;
        }
        // 添加采样率
        if (optional != null) {
            // Writes into the caller's map, so the same map later handed to the log builder
            // carries the rate.
            optional.put("$sr", sampleRate);
        }
        // 直接在这里重写 details 的内容
        if (details != null && optional != null) {
            try {
                // Both default to 0, so a missing key or a value that is not a Long fails the > 0
                // check below and leaves details untouched.
                Long startTime = 0L;
                Long endTime = 0L;
                if (optional.containsKey(KEY_START_TIME) && optional.get(KEY_START_TIME) instanceof Long) {
                    startTime = (Long) optional.get(KEY_START_TIME);
                }
                if (optional.containsKey(KEY_END_TIME) && optional.get(KEY_END_TIME) instanceof Long) {
                    endTime = (Long) optional.get(KEY_END_TIME);
                }
                if (startTime != null && startTime > 0L && endTime != null && endTime > 0L) {
                    // For example, start 1000 and end 1350 give totalDuration 350. Equal or
                    // reversed times write nothing.
                    if (endTime > startTime) {
                        details.put("totalDuration", endTime - startTime);
                    }
                }
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "重写totalDuration失败, error = " + e.getMessage());
            }
        }

        // Offline, only the optional map is printed, and only when the print switch is on; details
        // are not printed. Online, both maps go into one Babel log.
        if (EnvUtils.isOffline()) {
            if (OnOffUtils.isPrintImageMonitorLog()) {
                LogUtil.logDebug("图片加载监控: " + new Gson().toJson(optional));
            }
        } else {
            Log.Builder builder = new Log.Builder("android_image");
            builder.lv4LocalStatus(true);
            builder.reportChannel("metrics-picture");
            builder.tag("metrics_image_e2e_v2");
            builder.optional(optional);
            builder.details(new Gson().toJson(details));
            Log build = builder.build();
            BabelClient.report(build);
        }

    }

    /**
     * Unlike report, this has no URL filter and no offline branch, so load errors go to Babel in
     * every environment under a separate exception tag.
     */
    public static void reportErrorData(Map<String, Object> data, Map<String, Object> sideData) {
        // 添加采样率
        if (sideData != null) {
            sideData.put("$sr", sampleRate);
        }
        Log.Builder builder = new Log.Builder("android_image");
        builder.lv4LocalStatus(true);
        builder.reportChannel("metrics-picture");
        builder.tag("metrics_image_e2e_exception");
        builder.optional(sideData);
        builder.details(new Gson().toJson(data));
        Log build = builder.build();
        BabelClient.report(build);
    }

    private static boolean shouldMonitor() {
        if (EnvUtils.isOffline()) {
            return true;
        }
        // Read on each call, so the rate reflects the remote config at the moment startMonitor
        // runs.
        sampleRate = WowAndroidHornConfigManager.getInstance().getDouble(HORN_KEY_REPORT_SAMPLE, 1.0);
        int basicRate = ThreadLocalRandom.current().nextInt(BASIC_RATE_MAX);
        // The draw is 0..9999. A rate of 0.1 gives a threshold of 1000, so draws 0..999 pass. A
        // rate of 1.0 passes every draw.
        return basicRate < sampleRate * BASIC_RATE_MAX;
    }

    /**
     * The sample is drawn once per call. When it fails, no reporter is installed here, and nothing
     * in this class reaches report or reportErrorData.
     */
    public static void startMonitor() {
        if (shouldMonitor()) {
            Picasso.setImageDataReporter(new ImageDataReporter() {
                @Override
                public void onLoadError(Map<String, Object> data, Map<String, Object> sideData) {
                    reportErrorData(data, sideData);
                }

                @Override
                public void reportImageData(Map<String, Object> details, Map<String, Object> optional) {
                    report(details, optional);
                }
            });
        }
    }
}
