package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class RegisterDXSDKEventParam {
    /**
     * The IM event to receive, e.g. "dxsdk.sessionsChange".
     */
    public String action;
    public int channelId = -1;
}
