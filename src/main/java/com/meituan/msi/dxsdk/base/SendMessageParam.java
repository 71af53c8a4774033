package com.meituan.msi.dxsdk.base;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class SendMessageParam {
    public JsonObject sessionId;
    public JsonObject message;
    /**
     * Sent to the IM bridge as extension.
     */
    public JsonObject ext;
}
