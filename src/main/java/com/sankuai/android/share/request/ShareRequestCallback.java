package com.sankuai.android.share.request;

import org.json.JSONObject;

/**
 * The answer of the share server: the JSON it sent, or a failure code and message.
 */
public interface ShareRequestCallback {

    void onSuccess(JSONObject jsonObject);

    void onFail(int code, String message);
}
