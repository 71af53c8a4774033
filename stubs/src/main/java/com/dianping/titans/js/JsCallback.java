// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * Receives the JSON answer of a bridge call.
 */
public interface JsCallback {
    void jsCallback(JSONObject jsResult);
}
