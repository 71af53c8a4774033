/*
 * Supplies the host-side data and transport that prefetching asks for. request() sends a JSON
 * request to an MAPI, HTTP or resource requester, chosen by type, and passes the outcome back to a
 * PrefetchCallback. getJsApiResult() looks up a value in three steps: first MainBoard, then
 * PrefetchInfoUtils or shared storage, and last a JS bridge call that blocks up to one second for
 * its reply. Bundle key and component come from the MRN query parameters of a URI. In debug mode
 * prefetchAssets() uses them to run prefetch configs downloaded from a given host. The static
 * callbackSeq and lastJsResult are shared by every instance and thread.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.mainboard.MainBoard;
import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.CommonJsHost;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.utils.StorageUtil;
import com.dianping.prenetwork.web.request.ResourceRequestImpl;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.module.utils.RequestCallback;
import com.meituan.android.mrn.network.HttpRequester;
import com.meituan.android.mrn.network.MapiRequester;
import com.sankuai.meituan.android.knb.KNBInitCallback;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPrefetchBridge implements PrefetchBridge {

    /**
     * APIs that getJsApiResult answers; any other name returns null at once, before MainBoard or
     * the bridge is consulted.
     */
    public List<String> supportedApis = Arrays.asList(
            "getCityInfo", "getAppInfo", "getDeviceInfo", "getUserInfo",
            "getLocation", "getWifiInfo", "getNetworkType", "getNetworkTime",
            "getFingerprint", "getABStrategy", "getStorage", "meituan.getAddressInfo");
    /**
     * Only these keys may be read through getMainboardValue; any other key yields null.
     */
    public List<String> paramKeys = Arrays.asList("lat", "lng", "cityId", "locatedCityId");
    public Map<String, String> paramKeyMap = new HashMap<>();
    {
        // Keys are api + "_" + key, and values are MainBoard keys. For example, getLocation with
        // key "lat" builds "getLocation_lat", which reads MainBoard "lat". The userId and token
        // entries are not in paramKeys, so only getJsApiResult reaches them.
        paramKeyMap.put("getCityInfo_cityId", "cityId");
        paramKeyMap.put("getCityInfo_locCityId", "locatedCityId");
        paramKeyMap.put("getLocation_lng", "lng");
        paramKeyMap.put("getLocation_lat", "lat");
        paramKeyMap.put("getUserInfo_userId", "userId");
        paramKeyMap.put("getUserInfo_token", "token");
    }
    @Override
    public String getUserId2() {
        if(KNBWebManager.getEnvironment() != null){
            return KNBWebManager.getEnvironment().getUserId();
        }else {
            return "";
        }
    }

    @Override
    public void request(Context context, JSONObject params, String requestType, String accountId, final PrefetchCallback callback) {
        final RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String requestId, Throwable error, JSONObject result) {
                // A null error result becomes an empty string, so callers never receive a null
                // message.
                callback.onFailure(requestId, result != null ? result.toString() : "");
            }
        };
        if (params != null && "mapi".equals(requestType)) {
            new MapiRequester(context).request(params, requestCallback);
        } else if (params != null && "request".equals(requestType)) {
            new HttpRequester(context).request(params, requestCallback);
        } else if (params != null && "resource".equals(requestType)) {
            new ResourceRequestImpl(context).request(params, requestCallback);
        } else {
            callback.onFailure("-1", "DefaultPrefetchBridge: Invalid Request JSON");
        }
    }

    @Override
    public List<String> getSupportedBizList() {
        List<String> bizList = new ArrayList<>();
        bizList.add("gc");
        bizList.add("prenetwork");
        return bizList;
    }

    @Override
    public String getBundleKey(Uri uri) {
        final String bundleName = uri.getQueryParameter("mrn_biz");
        final String moduleName = uri.getQueryParameter("mrn_entry");
        if (!TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(moduleName)) {
            return String.format(Locale.ENGLISH, "%s_%s_%s", "rn", bundleName, moduleName);
        }
        return null;
    }

    @Override
    public String getResourcePath(Context context, String biz, String name) {
        return null;
    }

    @Override
    public String getComponent(Uri uri) {
        return uri.getQueryParameter("mrn_component");
    }

    @Override
    public boolean isPrefetchable(Uri uri) {
        return true;
    }

    @Override
    public String getMainboardValue(String key) {
        if (paramKeys.contains(key)) {
            Object value = MainBoard.getInstance().get(key);
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    @Override
    public String getJsApiResult(Activity activity, String api, String key, JSONObject jsonParams) {
        if (!supportedApis.contains(api)) {
            return null;
        }

        String mapKey = api + "_" + key;
        if (paramKeyMap.containsKey(mapKey)) {
            Object value = MainBoard.getInstance().get(paramKeyMap.get(mapKey));
            if (value != null) {
                return value.toString();
            }
        }

        String result = null;
        if ("getAppInfo".equals(api)) {
            result = PrefetchInfoUtils.getValue(PrefetchInfoUtils.getAppInfo(activity), key);
        } else if ("getDeviceInfo".equals(api)) {
            result = PrefetchInfoUtils.getValue(PrefetchInfoUtils.getDeviceInfo(activity, jsonParams), key);
        } else if ("getWifiInfo".equals(api)) {
            result = PrefetchInfoUtils.getValue(PrefetchInfoUtils.getWifiInfo(activity), key);
        } else if ("getNetworkType".equals(api)) {
            result = PrefetchInfoUtils.getValue(PrefetchInfoUtils.getNetworkType(activity), key);
        } else if ("getNetworkTime".equals(api)) {
            result = PrefetchInfoUtils.getValue(PrefetchInfoUtils.getNetworkTime(), key);
        } else if ("getStorage".equals(api)) {
            // A storage miss or empty value returns null directly, without falling through to the
            // bridge.
            String storageValue = StorageUtil.getSharedValue(activity, key);
            return TextUtils.isEmpty(storageValue) ? null : storageValue;
        } else if ("getUserInfo".equals(api)) {
            result = PrefetchInfoUtils.getUserInfo(key);
        } else if ("getFingerprint".equals(api)) {
            result = PrefetchInfoUtils.getFingerprint(key, jsonParams);
        } else if ("getLocation".equals(api)) {
            result = PrefetchInfoUtils.getLocation(activity, api, jsonParams, key);
        }
        if (result != null) {
            return result;
        }

        // Missing params are sent to the bridge as an empty JSON object.
        String params = jsonParams != null ? jsonParams.toString() : "{}";

        String newApi = api;
        // AB lookups go to the MRN bridge name with the key wrapped as params; key "exp" gives
        // {"params":{"key":"exp"}}.
        if ("getABStrategy".equals(api)) {
            newApi = "MRN.getABStrategy";
            params = String.format("{\"params\":{\"key\":\"%s\"}}", key);
        }

        // 初始化KNB服务
        if (BridgeManager.getJSBPerformer() == null) {
            // The KNB init callback runs only when no JSB performer exists, and it is cleared
            // afterwards so it runs at most once.
            KNBInitCallback callback = KNBWebManager.getInitCallback();
            if (callback != null) {
                callback.init(activity);
                KNBWebManager.setInitCallback(null);
            }
        }

        // This host only carries the bridge call; its screen capture does nothing.
        CommonJsHost host = new CommonJsHost(activity) {
            @Override
            public void getCapture(String captureData, CaptureJsHandler.BitmapCallbackListener listener) {

            }
        };

        // 同步等待JS桥的回调，最多1秒
        final CountDownLatch latch = new CountDownLatch(1);
        // Each call keeps its own result, so a result from an earlier call is never returned for
        // this one.
        final AtomicReference<JSONObject> jsResultRef = new AtomicReference<>();
        BridgeManager bridgeManager = new BridgeManager(host, new JsCallback() {
            @Override
            public void jsCallback(JSONObject jsResult) {
                jsResultRef.set(cacheResult(jsResult));
                latch.countDown();
            }
        });
        // The sequence is taken under the class lock so concurrent calls get distinct callback
        // ids.
        int seq;
        synchronized (DefaultPrefetchBridge.class) {
            seq = callbackSeq++;
        }
        bridgeManager.invoke(newApi, params, String.valueOf(seq));
        try {
            // Blocks the calling thread for up to 1000 ms. On timeout or interrupt it continues
            // with whatever jsResultRef holds, possibly null.
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The bridge is destroyed whether or not the reply arrived in time.
        bridgeManager.destory();

        JSONObject callResult = jsResultRef.get();
        if (callResult != null) {
            if ("MRN.getABStrategy".equals(newApi)) {
                // AB results return only their "data" field.
                return callResult.optString("data", null);
            }
            // An empty key returns the whole reply as a JSON string; otherwise it returns that
            // field, or null if it is absent.
            return !TextUtils.isEmpty(key) ? callResult.optString(key, null) : callResult.toString();
        }
        return null;
    }

    /**
     * Holds the reply most recently received by any bridge call on any thread. getJsApiResult
     * reads its own per-call reference instead.
     */
    public static JSONObject lastJsResult;
    public static int callbackSeq;

    /**
     * Records the reply in lastJsResult and returns it unchanged, so it can wrap the value being
     * stored.
     */
    public static JSONObject cacheResult(JSONObject result) {
        lastJsResult = result;
        return result;
    }

    @Override
    public void prefetchAssets(Context context, JSONObject requestJson, String host, Uri uri) throws IOException, JSONException {
        // Does nothing unless PrefetchManager is in debug mode.
        if (!PrefetchManager.getInstance().debugMode) return;
        JSONArray assetArray = requestJson.optJSONArray("assets");
        String assetUrl;
        String assetFile;
        for (int i = 0; i < assetArray.length(); i++) {
            assetUrl = assetArray.optString(i);
            if (assetUrl.contains("pn_") && assetUrl.endsWith(".json")) {
                assetFile = assetUrl.substring(assetUrl.indexOf("/"));
                assetUrl = Uri.parse(String.format(Locale.US, "http://%s%s", host, assetFile)).buildUpon().build().toString();
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(assetUrl).get().build();
                Response response = okHttpClient.newCall(request).execute();
                final JSONObject jsonObj = new JSONObject(response.body().string());
                String bundleId = this.getBundleKey(uri);
                String component = this.getComponent(uri);
                // An empty bundle key ends the whole method, so the remaining assets are skipped.
                if (TextUtils.isEmpty(bundleId))
                    return;
                MRNBundle bundle = MRNBundleManager.createInstance(context).getBundle(bundleId);
                // When no bundle is found locally, biz and name are passed as empty strings.
                PrefetchManager.getInstance().prefetchFromSchema(jsonObj, uri.toString(),
                        bundle != null ? bundle.biz : "",
                        bundle != null ? bundle.name : "", component);
            }
        }
    }

}
