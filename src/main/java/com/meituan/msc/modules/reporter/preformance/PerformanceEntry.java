/*
 * A JSONObject built through chained setters, each writing one key and returning this so calls can
 * be chained. If put throws a JSONException, the setter prints or logs it and still returns the
 * entry, so a failed key is just left out. setEndTime depends on setStartTime having run first,
 * because it computes the duration from the start time kept in a field.
 */
package com.meituan.msc.modules.reporter.preformance;

import com.meituan.msc.modules.reporter.MSCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceEntry extends JSONObject {

    /**
     * Copied outside the JSON so setEndTime can compute duration; it stays 0 until setStartTime
     * runs, so calling setEndTime first makes duration equal to endTime.
     */
    public long startTime;

    public PerformanceEntry setName(String name) {
        try {
            // A null name removes the key instead of storing it, as JSONObject.put does with null
            // values.
            put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setEntryType(String entryType) {
        try {
            put("entryType", entryType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setStartTime(long startTime) {
        this.startTime = startTime;
        try {
            put("startTime", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setEndTime(long endTime) {
        try {
            put("endTime", endTime);
            // For example, a start time of 1000 and an end time of 1450 give a duration of 450.
            put("duration", endTime - this.startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setNavigationStart(long navigationStart) {
        try {
            put("navigationStart", navigationStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setNavigationType(String navigationType) {
        try {
            put("navigationType", navigationType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setHostAppAttachTime() {
        try {
            // This is the navigation start time converted to wall-clock time; NavigationTimeBase
            // fills it from the process start on first use.
            put("hostAppAttachTime", NavigationTimeBase.getHostAppAttachTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setPath(String path) {
        try {
            put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setPageId(int pageId) {
        try {
            put("pageId", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PerformanceEntry setWebViewPreloadState(String webViewPreloadState) {
        // The key is written in lowercase as webviewPreloadState, unlike the setter's name.
        try {
            put("webviewPreloadState", webViewPreloadState);
        } catch (JSONException e) {
            // Unlike the other setters, a failure here goes to MSCLogger rather than to the stack
            // trace.
            MSCLogger.error("PerformanceData", e, "addWebViewPreloadState");
        }
        return this;
    }
}
