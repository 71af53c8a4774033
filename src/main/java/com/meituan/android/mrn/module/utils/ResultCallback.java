package com.meituan.android.mrn.module.utils;

import org.json.JSONObject;

/**
 * The result of an MRN request: the response JSON, or an error code with its cause.
 */
public interface ResultCallback {

    void onSuccess(JSONObject result);

    void onError(String errorCode, Throwable error, JSONObject response);
}
