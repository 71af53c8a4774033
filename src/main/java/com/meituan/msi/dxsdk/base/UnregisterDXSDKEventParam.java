/*
 * Request body of unregisterDXSDKEvent; channelId starts at -1 until it is set.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class UnregisterDXSDKEventParam {
    public String action;
    public int channelId = -1;
    public String idIMEvent;
}
