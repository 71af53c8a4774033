// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of share: channel is the channel shared to.
 */
public class TTShareResult extends TTResult {
    public int channel;

    @Override
    public void writeToJSON(JSONObject writeTo) {
        super.writeToJSON(writeTo);
        try {
            writeTo.put("channel", channel);
        } catch (JSONException ignored) {
            // cannot happen for an int value
        }
    }
}
