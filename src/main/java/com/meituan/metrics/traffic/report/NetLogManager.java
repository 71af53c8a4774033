/*
 * Assembles network request logs. buildEnvJson snapshots app, device and network environment
 * together with the shared static netInfo, dolphinInfo and clientIp. writeToLogan wraps that env
 * with a request's tags and details in a NetLogContent and writes its JSON through Logan.
 * notifyListeners separately hands the same tags and details to each registered NetLogListener
 * while holding the list's lock.
 */
package com.meituan.metrics.traffic.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.common.metricx.EnvironmentInfo;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.AppUtils;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.android.common.metricx.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetLogManager {
    /**
     * Passed as the tag array on every Logan write from writeToLogan.
     */
    public static final String[] logTags = {"request"};

    public static List<NetLogListener> listeners = new ArrayList<>();

    /**
     * Shared mutable state read by buildEnvJson; only its probeInfo, netIPStack, netQuality and
     * isWeakNet keys are copied into the env.
     */
    public static Map<String, Object> netInfo = new LinkedHashMap<>();
    public static Map<String, Object> dolphinInfo = new LinkedHashMap<>();
    public static String clientIp;

    /**
     * Missing or "null" string values become empty strings through valueOrDefault, so those keys
     * are present even when no data is available.
     */
    public static JSONObject buildEnvJson(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            json.put("app", valueOrDefault(AppUtils.getAppName(ctx), ""));
            json.put("appVersion", valueOrDefault(EnvironmentInfo.getInstance().getAppVersion(), ""));
            json.put("buildVersion", valueOrDefault(EnvironmentInfo.getInstance().getBuildVersion(), ""));
            json.put("uuid", valueOrDefault(EnvironmentInfo.getInstance().getUuid(), ""));
            json.put("os", "Android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceProvider", Build.MANUFACTURER);
            json.put("deviceType", Build.MODEL);
            // clientIP is added only after setClientIp has stored a non-empty value.
            if (!TextUtils.isEmpty(clientIp)) {
                json.put("clientIP", clientIp);
            }
            json.put("city", valueOrDefault(EnvironmentInfo.getInstance().getCity(), ""));
            json.put("mccmnc", valueOrDefault(NetworkUtils.getMccMnc(ctx), ""));
            json.put("vpn", NetworkUtils.getVpnStatus(ctx));
            json.put("wifiName", NetworkUtils.getWifiName(ctx));

            // These four keys are copied only when netInfo holds at least one entry; a key that is
            // absent from a non-empty map is looked up as null.
            if (netInfo != null && !netInfo.isEmpty()) {
                json.put("probeInfo", netInfo.get("probeInfo"));
                json.put("netIPStack", netInfo.get("netIPStack"));
                json.put("netQuality", netInfo.get("netQuality"));
                json.put("isWeakNet", netInfo.get("isWeakNet"));
            }

            if (dolphinInfo != null && !dolphinInfo.isEmpty()) {
                json.put("dolphin", dolphinInfo);
            }
        } catch (Exception e) {
            Logger.getNetLogger().debug("getEnv json出错");
        }
        return json;
    }

    // 空串或"null"时返回默认值
    public static String valueOrDefault(String src, String defValue) {
        if (TextUtils.isEmpty(src) || "null".equals(src)) {
            return defValue;
        } else {
            return src;
        }
    }

    public static void setClientIp(String ip) {
        clientIp = ip;
    }

    public interface NetLogListener {
        void onRequestLog(Map<String, Object> tagsMap, JSONObject details);
    }

    public static void notifyListeners(Map<String, Object> tagsMap, JSONObject details) {
        // Iterates while holding the list's monitor, so code that adds or removes listeners must
        // lock the same list to avoid modifying it during a notification.
        synchronized (listeners) {
            for (NetLogListener listener : listeners) {
                listener.onRequestLog(tagsMap, details);
            }
        }
    }

    /**
     * Rebuilds the env on every call, so changes to netInfo, dolphinInfo or clientIp apply to the
     * next entry; the time spent building and writing is logged at debug level.
     */
    public static void writeToLogan(Map<String, Object> tagsMap, JSONObject details) {
        long start = System.currentTimeMillis();
        Context ctx = ContextProvider.getInstance().getContext();
        NetLogContent logContent = new NetLogContent.Builder()
                .env(buildEnvJson(ctx))
                .tags(tagsMap)
                .details(details)
                .build();
        Logan.w(logContent.toString(), 51, logTags);
        Logger.getLogger().debug("NetLogManager:writeToLogan cost:" + (System.currentTimeMillis() - start));
    }

    public static Map<String, Object> getDolphinInfo() {
        return dolphinInfo;
    }

    public static Map<String, Object> getNetInfo() {
        return netInfo;
    }
}
