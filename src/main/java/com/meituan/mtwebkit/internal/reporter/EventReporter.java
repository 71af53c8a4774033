package com.meituan.mtwebkit.internal.reporter;

import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.Log;

import java.util.Map;

/**
 * Sends a WebKit event to the metrics reporter: its name as the tag, its code as the value and the
 * attached infos as optional fields.
 */
public class EventReporter {
    public static void report(String name, long code, Map<String, Object> attachInfos) {
        BabelClient.report(new Log.Builder("").tag(name).value(code).optional(attachInfos).build());
    }
}
