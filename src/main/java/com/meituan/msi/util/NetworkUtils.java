/*
 * Classifies the device's active connection into the integer codes below and maps those codes to
 * display names. getNetworkInfo can first gate the lookup on a location permission check.
 * getVpnState reports whether the active network runs over a VPN. The code is decided in a fixed
 * order: null context, missing permission, no connected network, wifi, a transport that is not
 * mobile, and then the mobile subtype.
 */
package com.meituan.msi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.meituan.msi.privacy.permission.PermissionChecker;

/**
 * Network type codes: -2 no permission, -1 none, 0 unknown, 1 wifi, 2 2g, 3 3g, 4 4g, 5 5g.
 */
public class NetworkUtils {
    public static final int TYPE_NO_PERMISSION = -2;
    public static final int TYPE_NONE = -1;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_5G = 5;

    /**
     * The type code and the network's name (the extra info, e.g. the wifi's SSID or the APN).
     * checkPermission asks for "Locate.once" first, which naming a wifi needs.
     */
    public static Pair<Integer, String> getNetworkInfo(Context context, String sceneToken, boolean checkPermission) {
        // A null context is reported as no network rather than failing.
        if (context == null) {
            return new Pair<>(TYPE_NONE, "");
        }
        // The permission check runs before any system service is touched, so a denied caller gets
        // TYPE_NO_PERMISSION even while connected.
        if (checkPermission && !PermissionChecker.hasPermission(context, "Locate.once", sceneToken)) {
            return new Pair<>(TYPE_NO_PERMISSION, "");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return new Pair<>(TYPE_NONE, "");
        }
        // The extra info may be null; it becomes "" so the name in the pair is never null.
        String name = info.getExtraInfo() == null ? "" : info.getExtraInfo();
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new Pair<>(TYPE_WIFI, name);
        }
        // Ethernet, Bluetooth and any other transport that is neither wifi nor mobile ends as
        // TYPE_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return new Pair<>(TYPE_UNKNOWN, name);
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return new Pair<>(TYPE_2G, name);
            case TelephonyManager.NETWORK_TYPE_LTE:
                return new Pair<>(TYPE_4G, name);
            case TelephonyManager.NETWORK_TYPE_NR:
                return new Pair<>(TYPE_5G, name);
            // Every mobile subtype not listed above, including unknown ones, is reported as 3g;
            // for example UMTS or HSPA land here.
            default:
                return new Pair<>(TYPE_3G, name);
        }
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            // No permission and no network share the name "none", so the name alone cannot tell
            // them apart.
            case TYPE_NO_PERMISSION:
            case TYPE_NONE:
                return "none";
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2g";
            case TYPE_3G:
                return "3g";
            case TYPE_4G:
                return "4g";
            case TYPE_5G:
                return "5g";
            default:
                return "unknown";
        }
    }

    /**
     * 1 when a VPN carries the active network, 0 when not, -1 when unknown.
     */
    public static int getVpnState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null context or a null ConnectivityManager throws here; the catch turns that into
            // -1.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities == null) {
                // No capabilities, for example when there is no active network, counts as no VPN
                // rather than unknown.
                return 0;
            }
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
