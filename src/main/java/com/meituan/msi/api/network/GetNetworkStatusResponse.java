/*
 * Reply of getNetworkStatus; the -1, "none" and "unknown" defaults mark unfilled values, and
 * fillNetworkStatus sets all eight fields.
 */
package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetNetworkStatusResponse {
    public boolean isConnected;
    public String networkType = "none";
    public boolean isVPNConnected;
    public String networkName = "unknown";
    public int networkQuality = -1;
    public double tcpRTT = -1;
    public double httpRTT = -1;
    public double throughRTT = -1;
}
