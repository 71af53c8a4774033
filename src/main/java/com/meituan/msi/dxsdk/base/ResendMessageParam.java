/*
 * Request body of resendMessage: the whole message, kept as raw JSON.
 */
package com.meituan.msi.dxsdk.base;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class ResendMessageParam {
    public JsonObject message;
}
