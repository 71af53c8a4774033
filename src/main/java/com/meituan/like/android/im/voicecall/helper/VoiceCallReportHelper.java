/*
 * Sends view and click analytics events for voice call entry points, each with agent_id in its
 * val_lab. The page ID is chosen by getCid from the activity, except for the ring-off click, which
 * always reports the call page ID.
 */
package com.meituan.like.android.im.voicecall.helper;

import android.app.Activity;

import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.im.ChatPageActivity;

import java.util.HashMap;
import java.util.Map;

public final class VoiceCallReportHelper {
    /**
     * Exposure and click events for the same element share an ID prefix and differ only in the _mv
     * or _mc suffix.
     */
    public static void reportVoiceCallImageMV(Activity context, String agentId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentId);
        StatisticsUtils.viewEvent(
            context,
            "b_smartassistant_v1lkkixk_mv",
            getCid(context),
            StatisticsUtils.createValLab(map));
    }

    public static void reportVoiceCallImageMC(Activity context, String agentId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentId);
        StatisticsUtils.clickEvent(
            context,
            "b_smartassistant_v1lkkixk_mc",
            getCid(context),
            StatisticsUtils.createValLab(map));
    }

    public static void reportVoiceCallMsgMV(Activity context, String agentId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentId);
        StatisticsUtils.viewEvent(
            context,
            "b_smartassistant_zxdpcyte_mv",
            getCid(context),
            StatisticsUtils.createValLab(map));
    }

    public static void reportVoiceCallMsgMC(Activity context, String agentId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentId);
        StatisticsUtils.clickEvent(
            context,
            "b_smartassistant_zxdpcyte_mc",
            getCid(context),
            StatisticsUtils.createValLab(map));
    }

    /**
     * Uses a fixed page ID rather than getCid.
     */
    public static void reportRingOffMC(Activity context, String agentId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("agent_id", agentId);
        StatisticsUtils.clickEvent(
            context,
            "b_smartassistant_1sbgya35_mc",
            "c_smartassistant_dlu178y6",
            StatisticsUtils.createValLab(map));
    }

    private static String getCid(Activity context) {
        // A ChatPageActivity reports the chat page ID; any other activity reports the other page
        // ID.
        return context instanceof ChatPageActivity ? "c_smartassistant_w5ho3tjk" : "c_smartassistant_lw62lyyw";
    }
}
