/*
 * Response shape with network type, environment text and a float signal strength.
 */
package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class NetworkTypeApiResponse {
    public String networkType;
    public String networkEnv;
    public float signalStrength;
}
