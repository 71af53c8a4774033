// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * Arguments of getFingerprint, as the page sent them.
 */
public class FingerprintParams {
    public JSONObject args = new JSONObject();
}
