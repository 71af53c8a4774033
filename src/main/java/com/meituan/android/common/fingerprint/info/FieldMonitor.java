/*
 * Reports a quality status for each collected field to a logging client. reportFieldMonitor
 * classifies the field through getStatusCode and attaches the app version, shortened by
 * trimVersion, along with the OS release. The shared flags map decides for each field index
 * whether monitoring applies, and every field starts enabled. Reports are sent only while
 * FingerprintCollector.monitorEnabled is set, and errors are passed to ExceptionReporter instead
 * of being thrown.
 */
package com.meituan.android.common.fingerprint.info;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.fingerprint.FingerprintCollector;
import com.meituan.android.common.fingerprint.utils.BuildInfo;
import com.meituan.android.common.fingerprint.utils.ExceptionReporter;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每次采集到的信息打点上传，最后监控采集到的数据质量
 */
public class FieldMonitor {

    // 所有字段默认开启监控
    public volatile static ConcurrentHashMap<String, Boolean> flags = new ConcurrentHashMap<>();

    static {
        // Keys run from "A1" to "A57", and getStatusCode looks up a field's index in this map.
        for (int i = 1; i <= 57; i++) {
            flags.put("A" + i, true);
        }
    }

    /**
     * 正常采集到
     */
    private static final String STATUS_GOOD = "1";
    /**
     * 本应采集到但没采集到
     */
    private static final String STATUS_BAD = "2";
    /**
     * 一开始本来就没想着采集
     */
    private static final String STATUS_NONE = "3";

    /**
     * 状态码 1：正常 2：本应采集到但没采集到 3：一开始本来就没想着采集
     */
    public static <T> String getStatusCode(FieldInfo.Field2<T> fieldInfo) {
        // A field whose flag is off is classed as not meant to be collected, before its value is
        // inspected at all.
        if (!flags.get(fieldInfo.index)) {
            return STATUS_NONE;
        }

        T value = fieldInfo.value;
        if (value == null) {
            return STATUS_BAD;
        } else if (value instanceof String) {
            final String str = (String) value;
            // Empty strings and "unknown" in any letter case count as missing, as do null values
            // and empty lists. Any other non-null value counts as good.
            if (TextUtils.isEmpty(str) || str.toLowerCase().equals("unknown")) {
                return STATUS_BAD;
            }
        } else if (value instanceof List) {
            List list = (List) value;
            if (list.isEmpty()) {
                return STATUS_BAD;
            }
        }

        return STATUS_GOOD;
    }

    /**
     * 打点上传字段采集质量数据
     */
    public static <T> void reportFieldMonitor(FieldInfo.Field2<T> fieldInfo) {
        try {
            if (!FingerprintCollector.monitorEnabled || fieldInfo == null) {
                return;
            }

            Map<String, Object> optionals = new HashMap<>();
            optionals.put("appVer", trimVersion(BuildInfo.appVersion));
            optionals.put("osVer", Build.VERSION.RELEASE);
            optionals.put("index", fieldInfo.index);
            optionals.put("errorCode", getStatusCode(fieldInfo));

            BabelClient.log(
                    new Log.Builder("owl_android")
                            .tag("owl_android_field_monitor")
                            .optional(optionals)
                            .generalChannelStatus(true)
                            .build()
            );
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public static String trimVersion(String longVersion) {
        if (TextUtils.isEmpty(longVersion)) {
            return "";
        }

        String[] items = longVersion.split("\\.");
        if (items.length > 2) {
            // Keeps only the first two parts. For example, "10.2.401" becomes "10.2", while "10.2"
            // or "10" is returned unchanged.
            return String.format("%s.%s", items[0], items[1]);
        } else {
            return longVersion;
        }
    }
}
