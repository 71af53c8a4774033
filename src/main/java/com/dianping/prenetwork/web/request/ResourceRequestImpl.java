/*
 * Turns a JSON request description into a background HTTP GET and reports the outcome through a
 * ResultCallback. request reads url, baseURL, headers and params from the JSON. It adds a platform
 * field to params, plus user and location fields when KNB reports an environment, then hands off
 * to startRequest. startRequest converts the JSON pieces to maps and runs a ResourceRequestTask on
 * the shared executor. The task builds a Retrofit client for the base URL and executes the call
 * synchronously on its worker thread. It then calls onSuccess with the status, body text and
 * response headers, or onError otherwise.
 */
package com.dianping.prenetwork.web.request;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.MRNModernAsyncTask;

import com.dianping.prenetwork.PrefetchErrorReporter;
import com.dianping.prenetwork.PrefetchLogger;
import com.meituan.android.mrn.module.utils.ResultCallback;
import com.meituan.android.mrn.module.utils.StatisticsReporter;
import com.meituan.android.mrn.utils.JsonConvertUtils;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Header;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceRequestImpl {

    /**
     * Shared by every instance; each pooled thread lowers its priority to background before
     * running the submitted work, so request work does not compete with foreground threads.
     */
    public static final Executor requestExecutor = Jarvis.newCachedThreadPool("WEB_RESOURCE_REQUEST", new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return Jarvis.newThread("ResourceRequestImpl", new Runnable() {
                @Override
                public void run() {
                    // Set inside the new thread's run because setThreadPriority applies to the
                    // calling thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            });
        }
    });

    public Context context;

    public ResourceRequestImpl(Context context) {
        this.context = context;
    }

    /**
     * Produces {"status":"success","data":data}; on a JSONException the object as filled so far is
     * still returned.
     */
    public static JSONObject wrapSuccess(JSONObject data) {
        JSONObject res = new JSONObject();
        try {
            res.put("status", "success");
            res.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Flattens values through optString, so numbers and nested objects become their string form.
     * Returns null rather than an empty map both for a null object and for one with no keys; e.g.
     * {} yields null while {"a":1} yields {a="1"}.
     */
    public static Map<String, String> toStringMap(JSONObject object) {
        if (null == object) {
            return null;
        }

        Iterator<String> iterator = object.keys();
        if (!iterator.hasNext()) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, object.optString(key));
        }
        return map;
    }

    /**
     * returnFormat is copied out of headers, yet the whole headers object still goes through
     * toStringMap. A failure while building or submitting the task is only passed to
     * PrefetchErrorReporter, and the callback is not invoked on that path.
     */
    public final void startRequest(String baseUrl, String url, @Nullable JSONObject headers, @Nullable JSONObject params, @Nullable JSONObject extraParams, final ResultCallback callback, String method) {
        String returnFormat = "";
        if (null != headers && headers.has("returnFormat")) {
            returnFormat = headers.optString("returnFormat");
        }
        try {
            ResourceRequestTask requestTask = new ResourceRequestTask(this.context, baseUrl, url, JsonConvertUtils.toMap(params), method, callback);
            requestTask.setHeaders(toStringMap(headers)).setReturnFormat(returnFormat).setExtraParams(JsonConvertUtils.toMap(extraParams)).executeOnExecutor(requestExecutor);
        } catch (Throwable e) {
            PrefetchErrorReporter.reportException("ResourceRequestImpl", e);
        }
    }

    /**
     * Get请求
     * @param object
     * {
     * "baseURL" : "http://api.example/",
     * "url" : "gn/v0.3/index/gnFavoriteDishCategoryList",
     * "method":"get",
     * "params":{ (可空)
     *      key : value, ...
     *  }
     * "headers": { (可空)
     *      key : value, ...
     *  },
     *
     * }
     */
    public void request(JSONObject object, @NonNull ResultCallback callback) {
        // A null request fails at once through onError with no extra data, and nothing is
        // scheduled.
        if (null == object) {
            callback.onError("E_RESOURCE_REQUEST", new Throwable("param is null"), null);
            return;
        }
        StatisticsReporter.handleJson(object);
        String url = "";
        if (object.has("url")) {
            url = object.optString("url");
        }
        if (object.has("method")) {
            object.optString("method");
        }
        String baseUrl = "";
        if (object.has("baseURL")) {
            baseUrl = object.optString("baseURL");
        }
        JSONObject headers = object.optJSONObject("headers");
        JSONObject params = object.optJSONObject("params");
        // Created when absent so the fixed fields below always have somewhere to go.
        if (params == null) {
            params = new JSONObject();
        }
        try {
            // f is always set and replaces any caller value; token, userid, lat and lng replace
            // caller entries only when an environment exists. A JSONException is just logged, and
            // the request still goes out with the fields put before it.
            params.put("f", "android");
            KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
            if(environment != null) {
                params.put("token", environment.getUserToken());
                params.put("userid", environment.getUserId());
                params.put("lat", environment.getLat());
                params.put("lng", environment.getLng());
            }
        } catch (JSONException e) {
            PrefetchLogger.logException(e);
        }
        // Always sent as GET with no extra params, whatever method the JSON names.
        startRequest(baseUrl, url, headers, params, null, callback, "GET");
    }

    /**
     * Holds everything for a single request; the setters return this so startRequest can chain
     * them before executeOnExecutor.
     */
    public static final class ResourceRequestTask extends MRNModernAsyncTask<Void, Void, Void> {

        public String baseUrl;
        public String url;
        public String returnFormat;
        public Map<String, String> headers;
        public Map<String, Object> params;
        public Map<String, Object> extraParams;
        public ResultCallback callback;
        public String method;
        public Context appContext;

        public ResourceRequestTask(Context context, @Nullable String baseUrl, @Nullable String url, Map<String, Object> params, String method, @Nullable ResultCallback callback) {
            // Only the application context is kept, so the task does not hold the caller's context
            // while it runs in the background.
            appContext = context.getApplicationContext();
            this.callback = callback;
            this.baseUrl = baseUrl;
            this.url = url;
            this.params = params;
            this.method = method;
        }

        public ResourceRequestTask setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public ResourceRequestTask setReturnFormat(String returnFormat) {
            this.returnFormat = returnFormat;
            return this;
        }

        public ResourceRequestTask setExtraParams(Map<String, Object> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public Void doInBackground(Void... voids) {
            // Replaced with an empty map so the Retrofit query map is never null.
            if (params == null) {
                params = new HashMap<>();
            }
            try {
                // A new client is built for every request, for this task's base URL and with no
                // interceptors.
                RetrofitResourceClient retrofitResourceClient = RetrofitResourceClient.create(appContext,baseUrl, null);
                Response<ResponseBody> response = null;

                if (null != retrofitResourceClient) {
                    // Only GET runs; for any other method response stays null and the else branch
                    // reports a failure with an empty extra object.
                    if (TextUtils.equals(method, "GET")) {
                        Call<ResponseBody> call = retrofitResourceClient.getRequest(headers, url, params);
                        // Blocking execute is acceptable here because doInBackground runs on a
                        // requestExecutor thread.
                        response = call.execute();
                    }
                }

                // Only HTTP 200 with a body counts as success; e.g. a 404 goes to the else branch
                // with its code and message.
                if (null != response && response.code() == 200 && null != response.body() && !TextUtils.isEmpty(response.body().toString())) {
                    JSONObject object = new JSONObject();

                    object.put("status", response.code());

                    // Reads the whole body into one string, joining lines with the platform
                    // separator, so original line endings are replaced and a trailing one is
                    // dropped. try-with-resources closes the stream.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().source()))) {
                        String data = reader.lines().collect(Collectors.joining(System.lineSeparator()));
                        object.put("data", data);
                    }

                    object.put("headers", headersToJson(response.headers()));
                    // Final shape:
                    // {"status":"success","data":{"status":200,"data":"...","headers":{...}}}.
                    callback.onSuccess(wrapSuccess(object));
                } else {
                    Throwable throwable = new Throwable("resource request failed");
                    JSONObject extraObj = new JSONObject();
                    if(response != null){
                        extraObj.put("httpStatusCode", response.code());
                        extraObj.put("httpStatusMessage", response.message());
                        // The body is closed here because it is not read on this branch.
                        if (null != response.body()) {
                            response.body().close();
                        }
                    }
                    callback.onError("E_RESOURCE_REQUEST", throwable, extraObj);
                }
            } catch (Throwable e) {
                // Catches failures from building the client, executing the call, reading the body
                // or building JSON, and reports them without extra data. If onSuccess itself
                // throws, onError is called as well.
                callback.onError("E_RESOURCE_REQUEST", e, null);
            }
            return null;
        }

        /**
         * Returns an empty object when CollectionUtils reports the list empty.
         */
        public final JSONObject headersToJson(List<Header> headers) {
            JSONObject headersObj = new JSONObject();
            if(!CollectionUtils.isEmpty(headers)){
                for (Header header : headers) {
                    try {
                        // put overwrites, so for a repeated header name only the last value
                        // survives.
                        headersObj.put(header.name(), header.value());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return headersObj;
        }
    }
}
