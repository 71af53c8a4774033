/*
 * Event payload holding a connection flag and the network type string.
 */
package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class NetworkStatusChangeEvent {
    public boolean isConnected;
    public String networkType;
}
