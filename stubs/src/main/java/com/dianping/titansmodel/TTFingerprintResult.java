// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of getFingerprint.
 */
public class TTFingerprintResult extends TTResult {
    public String fingerprint;

    @Override
    public void writeToJSON(JSONObject writeTo) {
        super.writeToJSON(writeTo);
        try {
            writeTo.put("fingerprint", fingerprint);
        } catch (JSONException ignored) {
            // cannot happen for a string value
        }
    }
}
