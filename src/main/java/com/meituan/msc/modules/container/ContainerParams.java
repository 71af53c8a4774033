/*
 * Reads launch parameters by key, first from the intent's string extras and then from the data
 * URI's query, so callers need not know which form the launch used.
 */
package com.meituan.msc.modules.container;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.msc.common.utils.IntentUtils;

/**
 * The launch parameters of a container, from its intent's extras or from the query of its data
 * URI (e.g. wow://host/msc?appId=..&targetPath=..).
 */
public class ContainerParams {
    public final Intent intent;

    public ContainerParams(Intent intent) {
        this.intent = intent;
    }

    public String get(String key) {
        String value = IntentUtils.getStringExtra(intent, key);
        // The URI is read only when the extra is missing or empty; e.g. a query of appId=x gives
        // x.
        if (TextUtils.isEmpty(value) && intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            try {
                value = data.getQueryParameter(key);
            } catch (Exception e) {
                // getQueryParameter throws for opaque URIs, so any exception is read as no value.
                value = null;
            }
        }
        return value;
    }

    public String getAppId() {
        return get("appId");
    }

    public String getTargetPath() {
        return get("targetPath");
    }

    public String getPreviewUrl() {
        return get("previewUrl");
    }

    public String getDebugParam() {
        return get("debug");
    }

    public String getCheckUpdateUrl() {
        return get("checkUpdateUrl");
    }

    public String getPackageVersion() {
        return get("packageVersion");
    }

    public boolean isReload() {
        // Read only from the extras, never from the URI query, and false when absent.
        return IntentUtils.getBooleanExtra(intent, "reload", false);
    }
}
