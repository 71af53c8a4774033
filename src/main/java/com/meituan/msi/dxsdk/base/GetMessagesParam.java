package com.meituan.msi.dxsdk.base;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetMessagesParam {
    public JsonObject sessionId;
    /**
     * Start and end time, sent to the IM bridge as start and end.
     */
    public long st;
    public long et;
    public int limit;
}
