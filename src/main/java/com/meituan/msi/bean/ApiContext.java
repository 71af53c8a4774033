package com.meituan.msi.bean;

import com.meituan.msi.api.ErrorInfo;
import com.meituan.msi.context.PermissionResultCallback;

/**
 * The answering side of one call, as APIs that take an ApiContext see it. ApiBean implements it.
 */
public interface ApiContext {
    void onSuccess(Object result);

    void onError(int code, String msg, ErrorInfo errorInfo);

    void requestPermissions(String[] permissions, String sceneToken, PermissionResultCallback callback);
}
