package com.sankuai.android.share.request;

import com.sankuai.android.share.util.ShareLogger;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the share server: posts the JSON parameters to the URL and answers on the calling thread. An HTTP error
 * fails with its code and the server's "message"; a request that never got an answer fails with -1 and no message.
 */
public class ShareRequestClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void request(String url, String params, ShareRequestCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, params)).build();
        int code;
        String body;
        try (Response response = CLIENT.newCall(request).execute()) {
            code = response.code();
            body = response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            ShareLogger.log("share request failed: " + e.getMessage());
            callback.onFail(-1, null);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            json = new JSONObject();
        }
        if (code >= 200 && code < 300) {
            callback.onSuccess(json);
        } else {
            callback.onFail(code, json.optString("message", null));
        }
    }
}
