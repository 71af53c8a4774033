/*
 * Event payload with a weak-network flag and a network type defaulting to "unknown".
 */
package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class NetworkWeakChangeEvent {
    public boolean weakNet;
    public String networkType = "unknown";
}
