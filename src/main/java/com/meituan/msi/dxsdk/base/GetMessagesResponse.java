/*
 * A list of messages as JSON objects, plus a hasMore flag.
 */
package com.meituan.msi.dxsdk.base;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class GetMessagesResponse {
    public List<JsonObject> messages;
    public boolean hasMore;
}
