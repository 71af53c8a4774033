/*
 * Gathers host values for prefetch configs into fresh JSONObjects or single strings: app package
 * and version, device model and screen, wifi ids, network type, current time, and the signed-in
 * user and location from the KNB environment. The object getters log caught errors through
 * PrefetchLogger and return what they managed to fill. A null activity gives empty app and wifi
 * objects, device info without screen fields and a network type of none. getValue then reads one
 * key out of such an object.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sankuai.meituan.android.knb.KNBWebManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host values that prefetch configs read without the JS bridge: app, device, wifi, network, time,
 * user and location.
 */
public final class PrefetchInfoUtils {

    private PrefetchInfoUtils() {
    }

    /**
     * The value of key in info; null when info is null or has no such key.
     */
    public static String getValue(JSONObject info, String key) {
        // has() is checked first so a missing key gives null instead of optString's fallback
        // value.
        if (info == null || TextUtils.isEmpty(key) || !info.has(key)) {
            return null;
        }
        // Non-string values come back as text, e.g. versionCode 120 reads as "120".
        return info.optString(key);
    }

    public static JSONObject getAppInfo(Activity activity) {
        JSONObject info = new JSONObject();
        // An empty object, not null, so callers can look up keys without a null check.
        if (activity == null) {
            return info;
        }
        try {
            // If this lookup throws, nothing has been put yet and the empty object is returned.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            info.put("packageName", activity.getPackageName());
            info.put("appVersion", packageInfo.versionName);
            info.put("versionCode", packageInfo.versionCode);
            info.put("appId", PrefetchValueResolver.getAppIdString());
        } catch (Exception e) {
            PrefetchLogger.logException(e);
        }
        return info;
    }

    public static JSONObject getDeviceInfo(Activity activity, JSONObject params) {
        JSONObject info = new JSONObject();
        try {
            // These four values need no activity, so they are present even when activity is null.
            info.put("platform", "android");
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("osVersion", Build.VERSION.RELEASE);
            if (activity != null) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                info.put("screenWidth", metrics.widthPixels);
                info.put("screenHeight", metrics.heightPixels);
                info.put("density", metrics.density);
            }
        } catch (JSONException e) {
            PrefetchLogger.logException(e);
        }
        return info;
    }

    public static JSONObject getWifiInfo(Activity activity) {
        JSONObject info = new JSONObject();
        if (activity == null) {
            return info;
        }
        try {
            WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing manager or connection info leaves the object empty rather than failing.
            WifiInfo wifiInfo = manager != null ? manager.getConnectionInfo() : null;
            if (wifiInfo != null) {
                info.put("ssid", wifiInfo.getSSID());
                info.put("bssid", wifiInfo.getBSSID());
            }
        } catch (Exception e) {
            PrefetchLogger.logException(e);
        }
        return info;
    }

    public static JSONObject getNetworkType(Activity activity) {
        JSONObject info = new JSONObject();
        // Stays none without an activity, a manager or a connected active network.
        String type = "none";
        if (activity != null) {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
            if (network != null && network.isConnected()) {
                // Any connected type other than TYPE_WIFI is reported as mobile.
                type = network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            }
        }
        try {
            info.put("type", type);
        } catch (JSONException e) {
            PrefetchLogger.logException(e);
        }
        return info;
    }

    public static JSONObject getNetworkTime() {
        JSONObject info = new JSONObject();
        try {
            // Taken from the device clock in milliseconds since the epoch, not from the network.
            info.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            PrefetchLogger.logException(e);
        }
        return info;
    }

    /**
     * userId and token of the signed-in user, from the KNB environment.
     */
    public static String getUserInfo(String key) {
        KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
        if (environment == null) {
            return null;
        }
        if ("userId".equals(key)) {
            return environment.getUserId();
        }
        if ("token".equals(key)) {
            return environment.getUserToken();
        }
        // Keys other than userId and token give null, as does a missing environment above.
        return null;
    }

    /**
     * No fingerprint SDK here: null, so the JS bridge is asked.
     */
    public static String getFingerprint(String key, JSONObject params) {
        return null;
    }

    /**
     * lat and lng, from the KNB environment.
     */
    public static String getLocation(Activity activity, String api, JSONObject params, String key) {
        KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
        if (environment == null) {
            return null;
        }
        if ("lat".equals(key)) {
            return environment.getLat();
        }
        if ("lng".equals(key)) {
            return environment.getLng();
        }
        return null;
    }
}
