/*
 * Declares what prefetching needs from the host: user and board values, JS API lookups, bundle
 * keys and components parsed from a URI, requests that report through a callback, and debug asset
 * loading. DefaultPrefetchBridge is one implementation, built on MRN requesters and a JS bridge.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge to the host application, used by prefetching to fetch host data and send requests.
 */
public interface PrefetchBridge {

    String getUserId2();

    void request(Context context, JSONObject params, String requestType, String accountId, PrefetchCallback callback);

    List<String> getSupportedBizList();

    String getBundleKey(Uri uri);

    String getResourcePath(Context context, String biz, String bundleName);

    String getComponent(Uri uri);

    boolean isPrefetchable(Uri uri);

    String getMainboardValue(String key);

    String getJsApiResult(Activity activity, String api, String key, JSONObject params);

    void prefetchAssets(Context context, JSONObject requestJson, String host, Uri uri) throws IOException, JSONException;
}
