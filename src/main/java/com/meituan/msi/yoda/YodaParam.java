package com.meituan.msi.yoda;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class YodaParam {
    public String requestCode;
    /**
     * Verification environment ("Dev", "Test", "Stage", "PPE", "Beta"); read only in debug builds.
     */
    public String env;
    public JsonObject _mt;
}
