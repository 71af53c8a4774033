/*
 * Reports the device's IPv4 address and dotted netmask on the wlan0 interface for the
 * getLocalIPAddress API. getLocalIPAddress walks the network interfaces and stops at the first one
 * that is up and named wlan0. It turns each IPv4 address's prefix length into a netmask through
 * convertPrefixToNetmask, then answers through the ApiContext.
 */
package com.meituan.msi.api.network;

import androidx.annotation.VisibleForTesting;

import com.meituan.like.android.common.hook.NetworkInterfaceHook;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ErrorInfo;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiContext;
import com.meituan.msi.log.MsiLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class GetLocalIPAddressAPI implements IMsiApi {

    @VisibleForTesting
    public String convertPrefixToNetmask(int prefixLength) {
        // Out-of-range lengths are logged and answered with an all-ones mask instead of an
        // exception.
        if (prefixLength < 0 || prefixLength > 32) {
            MsiLogger.log("getLocalIPAddress invalid prefix length: " + prefixLength);
            return "255.255.255.255";
        }
        // A shift by 32 leaves an int unchanged, so a zero prefix needs its own case
        int mask = 0xffffffff << (32 - prefixLength);
        if (prefixLength == 0) mask = 0;
        return ((mask >> 24) & 0xFF) + "."
                + ((mask >> 16) & 0xFF) + "."
                + ((mask >> 8) & 0xFF) + "."
                + (mask & 0xFF);
    }

    @MsiApiMethod(name = "getLocalIPAddress", response = GetLocalIPAddressResponse.class)
    public void getLocalIPAddress(final ApiContext apiContext) {
        final GetLocalIPAddressResponse getLocalIPAddressResponse = new GetLocalIPAddressResponse();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface == null || !networkInterface.isUp() || !"wlan0".equals(networkInterface.getName())) {
                        continue;
                    }
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress address : interfaceAddresses) {
                        InetAddress inetAddress = address.getAddress();
                        if (inetAddress instanceof Inet4Address) {
                            getLocalIPAddressResponse.localip = NetworkInterfaceHook.getHostAddress(inetAddress);
                            getLocalIPAddressResponse.netmask = convertPrefixToNetmask(address.getNetworkPrefixLength());
                        } else {
                            MsiLogger.log("getLocalIPAddress not v4: " + NetworkInterfaceHook.getHostAddress(inetAddress));
                        }
                    }
                    break;
                }
            }
            apiContext.onSuccess(getLocalIPAddressResponse);
        } catch (Exception ex) {
            MsiLogger.log("getLocalIPAddress error: " + MsiLogger.getStackTraceString(ex));
            apiContext.onError(500,
                    ex.getMessage(),
                    new ErrorInfo(2, 1));
        }
    }
}
