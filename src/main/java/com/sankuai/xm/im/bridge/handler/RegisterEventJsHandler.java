/*
 * Subscribes a bridge context to an event. handle validates the "action" parameter, then finds or
 * creates the publisher for that event and channel. It binds the context to that publisher under
 * an id derived from the context, event and channel, and answers with that id through sendEventId.
 * A newly created publisher goes into the registry only if binding leaves it registered.
 */
package com.sankuai.xm.im.bridge.handler;

import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.publish.BridgePublisher;
import com.sankuai.xm.im.bridge.publish.PublisherRegistry;
import com.sankuai.xm.im.utils.IMLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEventJsHandler extends BaseJsHandler2 {
    public String eventName;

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
        eventName = event;
        // A missing channelId becomes -1; values outside the short range wrap, e.g. 70000 becomes
        // 4464.
        short channel = (short) getParams().optInt("channelId", -1);
        IMLog.info("RegisterEventJsHandler::handle event: %s, channel: %s.", event, channel);
        BridgePublisher p = PublisherRegistry.findPublisher(event, channel);
        boolean isCreate = false;
        if (p == null) {
            p = PublisherRegistry.createPublisher(event, channel);
            isCreate = true;
            BridgeLog.info("RegisterEventJsHandler::handle::create a new publisher, event %s.", event);
        }
        if (p != null) {
            // The hashed string is the context id, event and channel joined, e.g. id "a", event
            // "x" and channel -1 give "ax-1".
            String realEventId = HashUtils.hash(getContext().getId() + event + channel);
            if (p.isBound(getContext(), realEventId)) {
                BridgeLog.warn("RegisterEventJsHandler::handle::event %s has already been subscript for channel %d", event, channel);
            } else {
                BridgeLog.info("RegisterEventJsHandler::handle::publisher bindEvent, event: %s, result :%s.", event, p.bindEvent(getContext(), realEventId));
                // Only a publisher created in this call is stored, and only if binding left it
                // registered; otherwise the next call finds nothing and creates a fresh one.
                if (p.isRegistered() && isCreate) {// 需要进行存储
                    BridgeLog.info("RegisterEventJsHandler::handle::store publisher into repo, event: %s.", event);
                    PublisherRegistry.registerPublisher(event, channel, p);
                }
            }
            // Sent on both branches, so registering an event that is already bound still succeeds
            // and returns its id.
            sendEventId(realEventId);
        } else {
            BridgeLog.warn("RegisterEventJsHandler::handle:: unknown event %s for channel %d", event, channel);
            // Reached only when neither lookup nor creation produced a publisher.
            fail(-1, "unknown event " + event);
        }
    }

    public final void sendEventId(String idEvent) {
        JSONObject res = new JSONObject();
        // A JSONException while building the reply is reported as error -1 instead of a result.
        try {
            res.put("idIMEvent", idEvent);
            succeed(res);
        } catch (JSONException e) {
            fail(-1, "exception: " + e.getMessage());
        }
    }
}
