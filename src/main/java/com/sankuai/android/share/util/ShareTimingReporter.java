package com.sankuai.android.share.util;

import java.util.Map;

/**
 * Reports how long a step of the share took (milliseconds) to the share log.
 */
public final class ShareTimingReporter {

    private ShareTimingReporter() {
    }

    public static void reportCostTime(String key, long costMillis, Map<String, Object> extra) {
        ShareLogger.log(key + "=" + costMillis + "ms " + extra);
    }
}
