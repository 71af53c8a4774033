// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of share: a is the channel shared to.
 */
public class f_2 extends TTResult {
    public int a;

    @Override
    public void writeToJSON(JSONObject writeTo) {
        super.writeToJSON(writeTo);
        try {
            writeTo.put("channel", a);
        } catch (JSONException ignored) {
            // cannot happen for an int value
        }
    }
}
