// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of getUserInfo.
 */
public class TTUserInfo extends TTResult {
    public String userId;
    public String userName;
    public String avatarURL;
    public String token;

    @Override
    public void writeToJSON(JSONObject writeTo) {
        super.writeToJSON(writeTo);
        try {
            writeTo.put("userId", userId);
            writeTo.put("userName", userName);
            writeTo.put("avatarURL", avatarURL);
            writeTo.put("token", token);
        } catch (JSONException ignored) {
            // cannot happen for string values
        }
    }
}
