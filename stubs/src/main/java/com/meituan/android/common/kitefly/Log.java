// Stand-in for the maker's log SDK (com.meituan.android.common.kitefly): the log record that Babel reports.
package com.meituan.android.common.kitefly;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One metric or log record: a tag, a value, optional fields and where it is reported.
 */
public class Log {
    public final String category;
    public final String tag;
    public final double value;
    public final Map<String, Object> optional;
    public final String details;
    public final String raw;
    public final String reportChannel;
    public final boolean generalChannelStatus;
    public final boolean lv4LocalStatus;

    private Log(Builder builder) {
        this.category = builder.category;
        this.tag = builder.tag;
        this.value = builder.value;
        this.optional = Collections.unmodifiableMap(new HashMap<>(builder.optional));
        this.details = builder.details;
        this.raw = builder.raw;
        this.reportChannel = builder.reportChannel;
        this.generalChannelStatus = builder.generalChannelStatus;
        this.lv4LocalStatus = builder.lv4LocalStatus;
    }

    @Override
    public String toString() {
        return "Log{tag=" + tag + ", value=" + value + ", optional=" + optional + ", details=" + details + "}";
    }

    public static class Builder {
        private final String category;
        private String tag;
        private double value;
        private final Map<String, Object> optional = new HashMap<>();
        private String details;
        private String raw;
        private String reportChannel;
        private boolean generalChannelStatus;
        private boolean lv4LocalStatus;

        public Builder(String category) {
            this.category = category;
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

        public Builder optional(Map<String, Object> optional) {
            if (optional != null) {
                this.optional.putAll(optional);
            }
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder raw(String raw) {
            this.raw = raw;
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

        public Log build() {
            return new Log(this);
        }
    }
}
