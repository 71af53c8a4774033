/*
 * Finds the device's local IPv4 address by scanning network interfaces and their addresses in
 * enumeration order.
 */
package com.meituan.like.android.common.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络工具
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * 本机第一个非回环 IPv4 地址，取不到时返回空串
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the system finds no interfaces; the null
            // check then ends the loop, and the method returns an empty string.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Errors such as a SocketException are logged and fall through to the empty-string
            // result.
            android.util.Log.e("NetworkUtil", "getLocalIpAddress error", e);
        }
        return "";
    }
}
