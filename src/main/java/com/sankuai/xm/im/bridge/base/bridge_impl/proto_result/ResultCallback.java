package com.sankuai.xm.im.bridge.base.bridge_impl.proto_result;

import org.json.JSONObject;

/**
 * Result of one bridge call: its JSON result or an error.
 */
public interface ResultCallback {
    void onResult(JSONObject data);

    void onError(int code, String error);
}
