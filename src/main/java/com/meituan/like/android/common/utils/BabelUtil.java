/*
 * Sends performance metrics through BabelClient under one fixed log type, with TTS helpers that
 * encode the outcome as the metric value plus extra fields.
 */
package com.meituan.like.android.common.utils;

import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Babel 指标上报
 */
public final class BabelUtil {
    private static final String TTS_SUCCESS_RADIO = "wow.tts.success.ratio";

    /**
     * The long and double overloads build the same log; a null optional map becomes an empty one,
     * and any exception while building or reporting is swallowed, so it does not reach the caller.
     */
    public static void reportBabelLog(String tag, long value, Map<String, Object> optional) {
        if (optional == null) {
            optional = new HashMap<>();
        }
        try {
            BabelClient.report(new Log.Builder("Android端上性能指标")
                    .tag(tag)
                    .value(value)
                    .optional(optional)
                    .generalChannelStatus(true)
                    .build());
        } catch (Exception ignored) {
        }
    }

    public static void reportBabelLog(String tag, double value, Map<String, Object> optional) {
        if (optional == null) {
            optional = new HashMap<>();
        }
        try {
            BabelClient.report(new Log.Builder("Android端上性能指标")
                    .tag(tag)
                    .value(value)
                    .optional(optional)
                    .generalChannelStatus(true)
                    .build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Success and failure share the TTS_SUCCESS_RADIO tag: success sends value 1 with errorCode 0
     * and complete set to 1 when complete is true, else 2; failure sends value 0 with the given
     * code and complete -1.
     */
    public static void reportTTSSuccess(String voiceName, boolean complete) {
        Map<String, Object> optionMap1 = new HashMap<>();
        optionMap1.put("voiceName", voiceName);
        optionMap1.put("errorCode", 0);
        optionMap1.put("complete", complete ? 1 : 2);
        BabelUtil.reportBabelLog(TTS_SUCCESS_RADIO, 1L, optionMap1);
    }

    public static void reportTTSFail(String voiceName, int errorCode) {
        Map<String, Object> optionMap1 = new HashMap<>();
        optionMap1.put("voiceName", voiceName);
        optionMap1.put("errorCode", errorCode);
        optionMap1.put("complete", -1);
        BabelUtil.reportBabelLog(TTS_SUCCESS_RADIO, 0L, optionMap1);
    }
}
