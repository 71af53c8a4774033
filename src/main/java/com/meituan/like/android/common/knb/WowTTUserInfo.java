/*
 * Extends the bridge's TTUserInfo with a uuid field, which is written next to the base fields when
 * the object is serialized. If the put fails, the error is logged and the base fields already
 * written stay in place.
 */
package com.meituan.like.android.common.knb;

import com.dianping.titansmodel.TTUserInfo;
import com.meituan.like.android.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WowTTUserInfo extends TTUserInfo {

    public String uuid;

    @Override
    public void writeToJSON(JSONObject writeTo) {
        super.writeToJSON(writeTo);
        try {
            writeTo.put("uuid", uuid);
        } catch (JSONException e) {
            LogUtil.reportLoganWithTag("WowTTUserInfo", "writeToJSON error:" + e);
        }
    }
}
