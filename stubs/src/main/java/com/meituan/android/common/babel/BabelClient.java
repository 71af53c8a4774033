// Stand-in for the Babel metrics client (com.meituan.android.common.babel): records are kept on the device; no metrics
// backend is reached.
package com.meituan.android.common.babel;

import com.meituan.android.common.kitefly.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * report sends a metric, log sends a log record; both are kept, the latest last.
 */
public final class BabelClient {
    private static final int MAX_RECORDS = 500;
    static final List<Log> RECORDS = Collections.synchronizedList(new ArrayList<>());

    private BabelClient() {
    }

    public static void report(Log log) {
        keep(log);
    }

    /**
     * A record of the given type with its details and tags.
     */
    public static void report(String type, String details, Map<String, Object> tags) {
        keep(new Log.Builder(details).tag(type).optional(tags).build());
    }

    public static void log(Log log) {
        keep(log);
    }

    static void keep(Log log) {
        if (log == null) {
            return;
        }
        synchronized (RECORDS) {
            RECORDS.add(log);
            if (RECORDS.size() > MAX_RECORDS) {
                RECORDS.remove(0);
            }
        }
    }
}
