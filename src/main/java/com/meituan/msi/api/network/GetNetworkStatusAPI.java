/*
 * Answers getNetworkStatus with connectivity, network type and name, VPN state, and quality
 * measures from NetworkQualityMonitor. getNetworkStatus first checks the Locate.once permission
 * for the request's scene token. If the permission is missing, it asks for it and builds the reply
 * in the result callback, so fillNetworkStatus produces the answer on either path.
 */
package com.meituan.msi.api.network;

import android.content.Context;
import android.util.Pair;

import com.dianping.nvnetwork.shark.monitor.NetworkQualityMonitor;
import com.meituan.msi.MsiRuntime;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiContext;
import com.meituan.msi.context.PermissionResultCallback;
import com.meituan.msi.log.MsiLogger;
import com.meituan.msi.privacy.permission.PermissionChecker;
import com.meituan.msi.util.NetworkUtils;

import java.util.Arrays;

public class GetNetworkStatusAPI implements IMsiApi {

    /**
     * Fills every field of a fresh response and hands it to callback.onSuccess. The type code from
     * getNetworkInfo decides isConnected, and only a VPN state of exactly 1 counts as connected.
     */
    public final void fillNetworkStatus(Context context, String sceneToken, final ApiContext callback) {
        Pair<Integer, String> netWorkInfoPair = NetworkUtils.getNetworkInfo(context, sceneToken, true);
        int networkType = netWorkInfoPair.first;
        GetNetworkStatusResponse res = new GetNetworkStatusResponse();
        // -1: no network, -2: no permission
        res.isConnected = networkType != NetworkUtils.TYPE_NONE &&
                networkType != NetworkUtils.TYPE_NO_PERMISSION;
        res.networkType = NetworkUtils.getNetworkTypeName(networkType);
        res.networkName = netWorkInfoPair.second;
        res.isVPNConnected = NetworkUtils.getVpnState(context) == 1;
        NetworkQualityMonitor nvNetworkMonitor = NetworkQualityMonitor.getInstance();
        res.networkQuality = nvNetworkMonitor.getQuality().getLevel();
        res.tcpRTT = nvNetworkMonitor.getTcpRtt();
        res.httpRTT = nvNetworkMonitor.getHttpRtt();
        res.throughRTT = nvNetworkMonitor.getThroughputRtt();
        callback.onSuccess(res);
    }

    @MsiApiMethod(name = "getNetworkStatus", request = GetNetworkStatusParam.class, response = GetNetworkStatusResponse.class)
    public void getNetworkStatus(GetNetworkStatusParam params, final ApiContext b) {

        // A missing param or _mt gives an empty scene token.
        final String sceneToken = (params != null && params._mt != null) ? params._mt.sceneToken : "";
        final Context context = MsiRuntime.getContext();

        boolean isHasPermission = PermissionChecker.hasPermission(context, "Locate.once", sceneToken);
        if (isHasPermission) {
            fillNetworkStatus(context, sceneToken, b);
        } else {
            b.requestPermissions(new String[]{"Locate.once"},
                    sceneToken,
                    new PermissionResultCallback() {
                        @Override
                        public void onResult(String sceneToken, String[] permission, int[] action, String data) {
                            MsiLogger.log("getNetworkStatus permission result, token: " + sceneToken + " id: " + Arrays.toString(permission)
                                    + " code: " + Arrays.toString(action) + " des:" + data);
                            // The reply is built whatever the permission outcome, using the scene
                            // token passed to this callback, which shadows the outer one.
                            fillNetworkStatus(context, sceneToken, b);
                        }
                    });
        }
    }
}
