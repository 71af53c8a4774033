/*
 * Holds one user behavior event as a plain data object: a numeric code, a name, the first-install
 * version string and an optional map of extra data. Callers choose a constructor by whether they
 * have extra data, and can later change the code, name or data through setters.
 */
package com.meituan.like.android.common.network.modules.user;

import java.util.Map;

public class UserBehaviorEvent {
    private long eventCode;
    private Map<String, Object> eventData;
    private String eventName;
    private String firstInstallVersion;

    /**
     * Leaves eventData null, so readers of getEventData must handle a missing map.
     */
    public UserBehaviorEvent(long eventCode, String eventName, String firstInstallVersion) {
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.firstInstallVersion = firstInstallVersion;
    }

    public UserBehaviorEvent(long eventCode, String eventName, String firstInstallVersion, Map<String, Object> eventData) {
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.eventData = eventData;
        this.firstInstallVersion = firstInstallVersion;
    }

    public long getEventCode() {
        return eventCode;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventCode(long eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventData(Map<String, Object> eventData) {
        this.eventData = eventData;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
