package com.meituan.msc.extern;

import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The network MSC's requests go through, as the host sets it at start: its call factory, and
 * whether to force the Shark tunnel.
 */
public class MSCNetworkConfig {
    public static volatile RawCall.Factory callFactory;
    public static volatile Boolean forceUseShark;

    public static void setCallFactory(RawCall.Factory factory) {
        callFactory = factory;
    }

    public static void setForceUseShark(Boolean force) {
        forceUseShark = force;
    }
}
