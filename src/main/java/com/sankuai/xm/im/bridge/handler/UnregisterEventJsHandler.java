/*
 * Handles a JS request to stop listening to an event. It checks action, reads channelId (-1 when
 * absent) and idIMEvent, and finds the publisher registered for that event and channel. It then
 * unbinds the calling context from that publisher and drops the publisher from the registry once
 * nothing remains bound. When no publisher exists, the answer is still success.
 */
package com.sankuai.xm.im.bridge.handler;

import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.publish.BridgePublisher;
import com.sankuai.xm.im.bridge.publish.PublisherRegistry;

import org.json.JSONObject;

/**
 * Unbinds an event id (or, without one, all of the container's ids) that RegisterEventJsHandler bound.
 * A publisher left without any binding is dropped from the registry.
 */
public class UnregisterEventJsHandler extends BaseJsHandler2 {

    public void handle() {
        if (getParams() == null) {
            fail(10009, "params is null.");
            return;
        }
        String event = getParams().optString("action", "");
        if (StringUtils.isEmpty(event)) {
            fail(10009, "event is null.");
            return;
        }
        // channelId is narrowed to a short, so values outside that range wrap: 65535 becomes -1.
        short channel = (short) getParams().optInt("channelId", -1);
        String eventId = getParams().optString("idIMEvent", "");
        BridgePublisher p = PublisherRegistry.findPublisher(event, channel);
        if (p == null) {
            BridgeLog.warn("UnregisterEventJsHandler::handle:: no publisher of event %s for channel %d", event, channel);
            succeed(new JSONObject());
            return;
        }
        p.unbindEvent(getContext(), StringUtils.isEmpty(eventId) ? null : eventId);
        // This is checked after the unbind so that the last unbinding also removes the publisher.
        if (!p.isRegistered()) {
            PublisherRegistry.removePublisher(event, channel);
        }
        succeed(new JSONObject());
    }
}
