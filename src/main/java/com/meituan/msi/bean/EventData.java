/*
 * Event record with public fields and getters; EventDataBuilder gathers values through chained
 * setters, and build copies them into a new EventData.
 */
package com.meituan.msi.bean;

import java.util.Map;

public class EventData {
    public long timestamp;
    public String category;
    public String name;
    public Map<String, Object> data;

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getCategory() {
        return category;
    }

    public EventData() {

    }

    public static final class EventDataBuilder {
        public long timestamp;
        public String category;
        /**
         * The builder has no setters for name and data, so they must be assigned directly before
         * build; otherwise the event gets null for them.
         */
        public String name;
        public Map<String, Object> data;

        public EventDataBuilder() {
        }

        /**
         * Each setter returns this so calls chain, e.g. new
         * EventDataBuilder().setTimestamp(t).setCategory(c).build().
         */
        public EventDataBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public EventDataBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        /**
         * Later builder changes do not alter an already built event, but the data map is shared by
         * reference, not copied.
         */
        public EventData build() {
            EventData eventData = new EventData();
            eventData.timestamp = this.timestamp;
            eventData.category = this.category;
            eventData.name = this.name;
            eventData.data = this.data;
            return eventData;
        }
    }
}
