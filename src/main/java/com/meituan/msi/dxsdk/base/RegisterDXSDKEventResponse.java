/*
 * Response body of registerDXSDKEvent: the idIMEvent that UnregisterDXSDKEventParam also carries.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class RegisterDXSDKEventResponse {
    public String idIMEvent;
}
