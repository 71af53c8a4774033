// Stand-in for the maker's Kitefly log SDK: one metric or log record (tag, value, details, raw
// text, optional fields and channel flags) that the Babel reporter sends.
package com.meituan.android.common.kitefly;

import java.util.HashMap;
import java.util.Map;

public class Log {
    public final String details;
    public final String tag;
    public final double value;
    public final String raw;
    public final Map<String, Object> optional;
    public final String reportChannel;
    public final boolean generalChannelStatus;
    public final boolean lv4LocalStatus;
    public final boolean newLogStatus;

    private Log(Builder builder) {
        details = builder.details;
        tag = builder.tag;
        value = builder.value;
        raw = builder.raw;
        optional = builder.optional == null ? new HashMap<>() : new HashMap<>(builder.optional);
        reportChannel = builder.reportChannel;
        generalChannelStatus = builder.generalChannelStatus;
        lv4LocalStatus = builder.lv4LocalStatus;
        newLogStatus = builder.newLogStatus;
    }

    @Override
    public String toString() {
        return "Log{tag=" + tag + ", value=" + value + ", details=" + details + ", optional=" + optional + "}";
    }

    public static class Builder {
        private String details;
        private String tag;
        private double value;
        private String raw;
        private Map<String, Object> optional;
        private String reportChannel;
        private boolean generalChannelStatus;
        private boolean lv4LocalStatus;
        private boolean newLogStatus;

        public Builder(String details) {
            this.details = details;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder value(long value) {
            this.value = value;
            return this;
        }

        public Builder value(double value) {
            this.value = value;
            return this;
        }

        public Builder raw(String raw) {
            this.raw = raw;
            return this;
        }

        public Builder optional(Map<String, Object> optional) {
            this.optional = optional;
            return this;
        }

        public Builder reportChannel(String reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        public Builder generalChannelStatus(boolean status) {
            this.generalChannelStatus = status;
            return this;
        }

        public Builder lv4LocalStatus(boolean status) {
            this.lv4LocalStatus = status;
            return this;
        }

        public Builder newLogStatus(boolean status) {
            this.newLogStatus = status;
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}
