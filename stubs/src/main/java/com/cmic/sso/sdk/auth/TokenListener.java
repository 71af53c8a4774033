// Stand-in for the China Mobile one-key login SDK: result listener (JSON with resultCode 103000 on success).
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject jsonObject);
}
