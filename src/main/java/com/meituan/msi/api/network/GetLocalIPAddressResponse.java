/*
 * Reply of getLocalIPAddress; these defaults stand when no IPv4 address on wlan0 is found.
 */
package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetLocalIPAddressResponse {
    public String localip = "0.0.0.0";
    public String netmask = "255.255.255.255";
}
