/*
 * Answer holding the session list, each session a raw JSON object.
 */
package com.meituan.msi.dxsdk.base;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class GetSessionListResponse {
    public List<JsonObject> sessions;
}
