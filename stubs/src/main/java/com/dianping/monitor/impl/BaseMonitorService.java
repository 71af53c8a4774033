// Stand-in for the CAT monitor SDK (com.dianping.monitor): per-request network reports. The monitor server is
// absent, so each report goes to Logcat when MonitorConfig is in debug.
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public abstract class BaseMonitorService {

    private static final String TAG = "BaseMonitor";

    protected final Context context;
    protected final int appId;
    protected final String version;

    public BaseMonitorService(Context context, int appId, String version) {
        this.context = context;
        this.appId = appId;
        this.version = version;
    }

    public abstract String getUnionid();

    public void pvCat(long time, String command, int network, int tunnel, int subTunnel, int code, int requestBytes,
            int responseBytes, int responseTime, String ip, String extend, int errorCode, String host, String serverIp,
            String method, Map<String, String> requestHeaders, Map<String, String> responseHeaders, String body,
            String extra) {
        if (MonitorConfig.isDebug()) {
            Log.d(TAG, "app " + appId + " " + method + " " + command + " code=" + code + " time=" + responseTime
                    + " up=" + requestBytes + " down=" + responseBytes + " err=" + errorCode + " unionId=" + getUnionid());
        }
    }
}
