/*
 * Marks report data for immediate sending by writing immediateReport = 1 into the extra data
 * object. stripImmediateReport removes that marker again from a message's nested lx_inner_data
 * object, but only while mNeedReport is set.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImmediateReportBuilder extends BaseDataBuilder {

    public static ImmediateReportBuilder getInstance() {
        return SingletonHolder.instance;
    }

    public static final class SingletonHolder {

        @SuppressLint("StaticFieldLeak")
        public static ImmediateReportBuilder instance = new ImmediateReportBuilder();
    }

    /**
     * A null json, or a missing or marker-free lx_inner_data, leaves the object unchanged. The
     * removal mutates the nested object in place.
     */
    public final void stripImmediateReport(JSONObject json) {
        if (json == null) {
            return;
        }
        if (checkIfNeedReport()) {
            JSONObject lxInnerData = json.optJSONObject("lx_inner_data");
            if (lxInnerData != null && lxInnerData.has("immediateReport")) {
                lxInnerData.remove("immediateReport");
            }
        }
    }

    @Override
    public final boolean checkIfNeedReport() {
        return mNeedReport;
    }

    @Override
    public final JSONObject onProcessData(
            JSONObject data,
            JSONObject extraData,
            JSONObject otherData,
            long timestamp
    ) {
        // The extra data object is modified in place and returned. A null extra data returns null.
        JSONObject innerData = extraData;
        if (innerData == null) {
            return null;
        }
        try {
            innerData.put("immediateReport", 1);
        } catch (JSONException ignored) {
        }
        return innerData;
    }
}
