/*
 * Request for one message, found by session id and message UUID.
 */
package com.meituan.msi.dxsdk.base;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetMessageByUUIDParam {
    public JsonObject sessionId;
    public String msgUuid;
}
