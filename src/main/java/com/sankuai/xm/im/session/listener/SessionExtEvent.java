/*
 * Carries changed session extensions, keyed by session, through the EventService event bus.
 */
package com.sankuai.xm.im.session.listener;

import com.sankuai.xm.base.service.EventService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.session.SessionId;

import org.json.JSONObject;

import java.util.Map;

/**
 * The extensions of some sessions changed.
 */
public class SessionExtEvent {
    private final Map<SessionId, JSONObject> mExts;

    public SessionExtEvent(Map<SessionId, JSONObject> exts) {
        mExts = exts;
    }

    public Map<SessionId, JSONObject> getExts() {
        return mExts;
    }

    public static void post(Map<SessionId, JSONObject> exts) {
        // The channel comes from the first key in the map's iteration order, and an empty map
        // posts on channel -1. With mixed channels, the choice among keys follows the map's
        // ordering.
        short channel = exts.isEmpty() ? -1 : exts.keySet().iterator().next().getChannel();
        ServiceManager.getService(EventService.class).getEvent(SessionExtEvent.class).post(new SessionExtEvent(exts), channel);
    }
}
