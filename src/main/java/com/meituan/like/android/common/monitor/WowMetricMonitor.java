/*
 * Sends named float metrics through one shared MetricMonitorService. The constructor builds the
 * service from an app id and a device uuid read from MmpaasParams, with fallbacks when they are
 * missing. Every report overload adds the user-id and app-version tags first, then the values,
 * then any extra tags, and then calls send. One instance, created lazily by the holder, serves all
 * callers, so every report writes tags into the same service object.
 */
package com.meituan.like.android.common.monitor;

import androidx.annotation.Nullable;

import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.like.android.MainApplication;
import com.meituan.passport.UserCenter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WowMetricMonitor {
    public static final String TAG_APP_VERSION_NAME = "appVersionName";
    public static final String TAG_USER_ID = "userId";
    public static final String KEY_BIZ_ERROR_CHAT_LIST_EMPTY = "BizErrorChatListPageEmpty";
    private static final String TAG = "WowMetricMonitor";
    private final MetricMonitorService metricMonitorService;

    private WowMetricMonitor() {
        // Uses a built-in default when the service group has no catAppId. The uuid falls back to
        // an empty string.
        int catAppId = MmpaasParams.INSTANCE.group("service")
                .getInteger("catAppId", 543);
        String uuid = MmpaasParams.INSTANCE.group("device").getString("uuid", "");
        metricMonitorService = new MetricMonitorService(catAppId, MainApplication.getAppContext(), uuid);
    }

    public static WowMetricMonitor getInstance() {
        return WowMetricMonitor.WowMetricMonitorHolder.INSTANCE;
    }

    private void addCommonTags() {
        // The user id is read again on every report, so a login change shows up in later metrics.
        metricMonitorService.addTags(TAG_USER_ID, String.valueOf(UserCenter.getInstance().getUserId()));
        metricMonitorService.addTags(TAG_APP_VERSION_NAME, "1.17.0");
    }

    public void report(String name, float value) {
        addCommonTags();
        metricMonitorService.addValues(name, Collections.singletonList(value));
        metricMonitorService.send();
    }

    /**
     * A null or empty map skips the extra tags. For example, a map of page to chat adds one tag
     * before send.
     */
    public void report(String name, float value, @Nullable Map<String, String> extraTags) {
        addCommonTags();
        metricMonitorService.addValues(name, Collections.singletonList(value));
        if (extraTags != null && !extraTags.isEmpty()) {
            for (Iterator<Map.Entry<String, String>> it = extraTags.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> extraEntry = it.next();
                metricMonitorService.addTags(extraEntry.getKey(), extraEntry.getValue());
            }
        }
        metricMonitorService.send();
    }

    /**
     * The whole list is recorded as values of the one metric name in a single send.
     */
    public void report(String name, List<Float> values) {
        addCommonTags();
        metricMonitorService.addValues(name, values);
        metricMonitorService.send();
    }

    public void report(String name, List<Float> values, @Nullable Map<String, String> extraTags) {
        addCommonTags();
        metricMonitorService.addValues(name, values);
        if (extraTags != null && !extraTags.isEmpty()) {
            for (Iterator<Map.Entry<String, String>> it = extraTags.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> extraEntry = it.next();
                metricMonitorService.addTags(extraEntry.getKey(), extraEntry.getValue());
            }
        }
        metricMonitorService.send();
    }

    /**
     * The instance is created when getInstance first loads this holder.
     */
    public static final class WowMetricMonitorHolder {
        public static final WowMetricMonitor INSTANCE = new WowMetricMonitor();

        private WowMetricMonitorHolder() {}
    }
}
