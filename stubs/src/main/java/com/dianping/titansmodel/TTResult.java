// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge result written to the page as JSON.
 */
public abstract class TTResult {
    public int errorCode;
    public String errorMsg;

    public void writeToJSON(JSONObject writeTo) {
        try {
            writeTo.put("errorCode", errorCode);
            if (errorMsg != null) {
                writeTo.put("errorMsg", errorMsg);
            }
        } catch (JSONException ignored) {
            // cannot happen for these values
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        writeToJSON(json);
        return json;
    }
}
