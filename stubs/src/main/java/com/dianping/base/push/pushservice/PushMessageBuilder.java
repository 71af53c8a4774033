// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the result message of a received push: {"status", "params"}.
 */
public final class PushMessageBuilder {

    private PushMessageBuilder() {
    }

    public static String build(Context context, int status, JSONObject params) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("params", params);
        } catch (JSONException ignored) {
            // cannot happen for these values
        }
        return json.toString();
    }
}
