package com.meituan.met.mercury.load.report;

import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends DDD events to the metrics reporter: the event type as the tag, the value, and the
 * business, group, category and extras as optional fields.
 */
public class ReportDispatcher {
    private static final ReportDispatcher INSTANCE = new ReportDispatcher();

    public static ReportDispatcher getInstance() {
        return INSTANCE;
    }

    public void report(String tag, String group, String category, String eventType, Float value, Map<String, String> extras) {
        Map<String, Object> optional = new HashMap<>();
        if (extras != null) {
            optional.putAll(extras);
        }
        optional.put("business", tag);
        optional.put("group", group);
        optional.put("category", category);
        BabelClient.log(new Log.Builder("")
                .tag(eventType)
                .value(value == null ? 0d : value.doubleValue())
                .optional(optional)
                .build());
    }
}
