/*
 * Holds one network log entry as env, tags and details, filled through the Builder and rendered as
 * a single JSON object by toString.
 */
package com.meituan.metrics.traffic.report;

import androidx.annotation.Keep;

import com.meituan.android.common.metricx.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络日志内容
 */
public class NetLogContent {
    public JSONObject env;
    public Map<String, Object> tags;
    public JSONObject details;

    @Keep
    public static class Builder {
        private JSONObject env;
        private Map<String, Object> tags;
        private JSONObject details;

        /**
         * Accepts a map but stores nothing, so env keeps whatever env(JSONObject) set, or null.
         */
        @Deprecated
        public Builder env(Map<String, Object> env) {
            return this;
        }

        public Builder env(JSONObject env) {
            this.env = env;
            return this;
        }

        public Builder tags(Map<String, Object> tags) {
            this.tags = tags;
            return this;
        }

        public Builder details(JSONObject details) {
            this.details = details;
            return this;
        }

        public NetLogContent build() {
            return new NetLogContent(this);
        }
    }

    /**
     * Copies the builder's references, not their contents, so later changes to the tags map or
     * JSON objects show up in this entry.
     */
    public NetLogContent(Builder builder) {
        this.env = builder.env;
        this.tags = builder.tags;
        this.details = builder.details;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("env", env);
            // Tags are held as a Map, so they are converted to a JSONObject before being nested.
            json.put("tags", new JSONObject(tags));
            json.put("details", details);
        } catch (Throwable e) {
            Logger.getNetLogger().error("netLogContent toString failed: " + e.getMessage(), e);
        }
        return json.toString();
    }
}
