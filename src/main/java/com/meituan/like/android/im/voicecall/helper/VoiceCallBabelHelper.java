/*
 * Reports voice call metrics through BabelUtil and writes a matching Logan line. Connection
 * outcomes share one metric, with a value of 1 for success and 0 for failure plus the reason, so
 * averaging the values gives the success ratio. Call responses report the elapsed duration tagged
 * with a status.
 */
package com.meituan.like.android.im.voicecall.helper;

import com.meituan.like.android.common.utils.BabelUtil;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class VoiceCallBabelHelper {

    private static final String TAG = "VoiceCallBabelHelper";

    private static final String PARAM_FAIL_REASON = "fail_reason";

    private static final String PARAM_STATUS = "status";

    private static final String CONNECT_SUCCESS_RATIO = "wow.voice.call.connect.success.ratio";

    private static final String RESPOND_INDEX = "wow.voice.call.respond";

    public static void reportConnectSuccess() {
        Map<String, Object> params = new HashMap<>();
        BabelUtil.reportBabelLog(CONNECT_SUCCESS_RATIO, 1L, params);
        LogUtil.reportLoganWithTag(TAG, "reportConnectSuccess");
    }

    public static void reportConnectFailure(String failReason) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_FAIL_REASON, failReason);
        BabelUtil.reportBabelLog(CONNECT_SUCCESS_RATIO, 0L, params);
        LogUtil.reportLoganWithTag(TAG, "reportConnectFailure");
    }

    /**
     * The duration is the metric value, and status is the tag it is grouped by.
     */
    public static void reportCallRespond(String status, long timeDuration) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_STATUS, status);
        BabelUtil.reportBabelLog(RESPOND_INDEX, timeDuration, params);
        LogUtil.reportLoganWithTag(TAG, "reportCallRespond status=" + status
                + " timeDuration=" + timeDuration);
    }
}
