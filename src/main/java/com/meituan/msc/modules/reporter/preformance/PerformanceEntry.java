package com.meituan.msc.modules.reporter.preformance;

import com.meituan.msc.modules.reporter.MSCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object built by chained setters. A failed put is only logged, so the entry is still
 * returned without that key.
 */
public class PerformanceEntry extends JSONObject {

    /**
     * Kept as a field so that setEndTime can compute the duration.
     */
    public long startTime;

    public PerformanceEntry setName(String str) {
        try {
            put("name", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setEntryType(String str) {
        try {
            put("entryType", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setStartTime(long j) {
        this.startTime = j;
        try {
            put("startTime", j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setEndTime(long j) {
        try {
            put("endTime", j);
            // The duration uses the stored startTime, so setStartTime must come first. Otherwise
            // startTime is 0 and the duration equals endTime.
            put("duration", j - this.startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setNavigationStart(long j) {
        try {
            put("navigationStart", j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setNavigationType(String str) {
        try {
            put("navigationType", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setHostAppAttachTime() {
        try {
            put("hostAppAttachTime", NavigationTimeBase.getHostAppAttachTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setPath(String str) {
        try {
            put("path", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setPageId(int i) {
        try {
            put("pageId", i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setWebViewPreloadState(String str) {
        try {
            put("webviewPreloadState", str);
        } catch (JSONException e) {
            // Unlike the other setters, this failure goes to the module logger with a tag rather
            // than to a printed stack trace.
            MSCLogger.error("PerformanceData", e, "addWebViewPreloadState");
        }
        return this;
    }
}
