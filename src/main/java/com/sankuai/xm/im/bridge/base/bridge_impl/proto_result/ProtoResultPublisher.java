package com.sankuai.xm.im.bridge.base.bridge_impl.proto_result;

import org.json.JSONObject;

/**
 * Delivers a result or an event of the bridge to the JS side.
 */
public interface ProtoResultPublisher {
    void publish(JSONObject result);
}
