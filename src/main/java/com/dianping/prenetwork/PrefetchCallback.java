package com.dianping.prenetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Result of a prefetch request: the response JSON, or an error code with a message.
 */
public interface PrefetchCallback {

    void onSuccess(@Nullable JSONObject result);

    void onFailure(String errorCode, String extraMessage);
}
