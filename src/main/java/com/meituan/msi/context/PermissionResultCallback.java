package com.meituan.msi.context;

public interface PermissionResultCallback {
    /**
     * action holds one result per permission: a value above 0 means granted.
     */
    void onResult(String sceneToken, String[] permission, int[] action, String data);
}
