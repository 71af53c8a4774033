/*
 * ApiException that keeps the response JSON. Its message is the JSON text whenever data is
 * non-null, so ApiException.getMsg returns the raw body; the detail message passed in is used only
 * when data is null.
 */
package com.meituan.like.android.common.network.interceptor;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class ApiExceptionWithData extends ApiException {

    private final JSONObject data;

    public ApiExceptionWithData(String detailMessage, JSONObject data) {
        super(detailMessage);
        this.data = data;
    }

    @Nullable
    @Override
    public String getMessage() {
        if (data != null) {
            return data.toString();
        }

        return super.getMessage();
    }

    public JSONObject getData() {
        return data;
    }
}
