/*
 * Request fields for opening a link: url is marked required, and the other fields may stay null.
 */
package com.meituan.msi.api.schema;

import com.google.gson.JsonElement;
import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class OpenLinkParam {
    public @MsiParamChecker(required = true)
    String url;
    public Boolean newTask;
    public Boolean needResult;
    public JsonElement extraData;
}
