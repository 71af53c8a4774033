/*
 * Sends QoS measurements to the statistics client. report merges the caller's tags with a
 * QosStatistic's fields into one tag map and sends the float values as a JSON details string under
 * the fixed type. reportCustom sends only tags, under the type the caller gives.
 */
package com.sankuai.meituan.mtliveqos;

import android.content.Context;

import com.meituan.android.common.babel.BabelClient;
import com.sankuai.meituan.mtliveqos.statistic.QosStatistic;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends QoS records to Babel: the values as the record's details, the record's common part and the tags as its tags.
 */
public class QosReporter {

    public static final String TYPE_QOS = "mtliveqos";

    public static void report(Context context, QosStatistic statistic, Map<String, Float> values,
                              Map<String, String> tags) {
        Map<String, Object> allTags = new HashMap<>();
        if (tags != null) {
            // Caller tags go in first, so a statistic's MTLIVE_ keys override any caller tag with
            // the same name.
            allTags.putAll(tags);
        }
        if (statistic != null) {
            // A null enum is stored as a null tag value rather than skipped.
            allTags.put("MTLIVE_BUSINESS_TYPE", statistic.businessType == null ? null : statistic.businessType.getValue());
            allTags.put("MTLIVE_PLAYER_TYPE", statistic.playerType == null ? null : statistic.playerType.getValue());
            allTags.put("MTLIVE_TIMESTAMP", String.valueOf(statistic.timestamp));
            allTags.put("MTLIVE_URL", statistic.url);
            allTags.put("MTLIVE_RESOLUTION", statistic.resolution);
        }
        // Without values the details are still an empty JSON object, not null.
        String details = values == null ? "{}" : new JSONObject(values).toString();
        BabelClient.report(TYPE_QOS, details, allTags);
    }

    /**
     * A record of its own type: the tags only.
     */
    public static void reportCustom(Context context, Map<String, String> tags, String type) {
        BabelClient.report(type, "", tags == null ? new HashMap<>() : new HashMap<String, Object>(tags));
    }
}
