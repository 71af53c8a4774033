/*
 * Turns a request JSON into an OkHttp request, runs it on a shared thread pool and hands the
 * parsed response body to the callback. request returns at once, and the callback runs on a pool
 * thread. buildRequest maps the JSON fields onto the method, the URL, the query or body, and the
 * headers.
 */
package com.meituan.android.mrn.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.mrn.module.utils.RequestCallback;
import com.sankuai.android.jarvis.Jarvis;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The MRN request module's HTTP requester. The request JSON names baseURL, url, method ("GET" or
 * "POST"), params and headers; the answer is the response body as JSON.
 */
public class HttpRequester {

    /**
     * Shared by every requester, including MapiRequester, so all of them use the same threads and
     * one OkHttp client.
     */
    private static final ExecutorService EXECUTOR = Jarvis.newCachedThreadPool("mrn_request");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public final Context context;

    public HttpRequester(Context context) {
        this.context = context;
    }

    public void request(final JSONObject params, final RequestCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                Response response = CLIENT.newCall(buildRequest(params)).execute();
                // The body is read before the status is checked, so a failed response's body is
                // read but only its code reaches the callback.
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    // A non-2xx status uses the code as the error code, for example "404", and
                    // puts httpStatusCode in the response JSON.
                    JSONObject extra = new JSONObject();
                    extra.put("httpStatusCode", response.code());
                    callback.onError(String.valueOf(response.code()), new Throwable(response.message()), extra);
                    return;
                }
                // An empty body answers with an empty object; a body that is not a JSON object
                // throws JSONException, which ends as E_REQUEST below.
                callback.onSuccess(TextUtils.isEmpty(body) ? new JSONObject() : new JSONObject(body));
            } catch (Exception e) {
                // Network failures, parse errors and anything thrown while building the request
                // end here, with a null response JSON.
                callback.onError("E_REQUEST", e, null);
            }
        });
    }

    public Request buildRequest(JSONObject params) {
        // Any method other than POST, "put" for example, is built as a GET, since the builder's
        // default method is GET.
        String method = params.optString("method", "GET").toUpperCase();
        // baseURL and url are joined as plain strings: baseURL "B" with url "/p" gives "B/p", and
        // a missing field adds "".
        Uri.Builder url = Uri.parse(params.optString("baseURL") + params.optString("url")).buildUpon();
        JSONObject query = params.optJSONObject("params");
        Request.Builder builder = new Request.Builder();
        if ("POST".equals(method)) {
            // POST sends params as a JSON body, or {} when absent, and adds nothing to the URL.
            String body = query != null ? query.toString() : "{}";
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        } else if (query != null) {
            Iterator<String> keys = query.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For GET, each params value is turned into a string and appended as a query
                // parameter.
                url.appendQueryParameter(key, query.optString(key));
            }
        }
        JSONObject headers = params.optJSONObject("headers");
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // header replaces any earlier value of the same name.
                builder.header(key, headers.optString(key));
            }
        }
        return builder.url(url.build().toString()).build();
    }
}
