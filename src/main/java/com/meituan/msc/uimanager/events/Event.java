package com.meituan.msc.uimanager.events;

import org.json.JSONObject;

/**
 * An event of a native view (by its view tag) for the page's JS side.
 */
public class Event {
    public final int viewTag;
    public final String eventName;
    public final JSONObject data;

    public Event(int viewTag, String eventName, JSONObject data) {
        this.viewTag = viewTag;
        this.eventName = eventName;
        this.data = data;
    }
}
