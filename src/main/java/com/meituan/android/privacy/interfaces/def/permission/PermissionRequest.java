/*
 * Holds one request's type, business id, permission id and the callback to notify. All four fields
 * are final and are set only by the constructor.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import com.meituan.android.privacy.interfaces.PermissionCallback;

/**
 * One queued permission request of an activity.
 */
public class PermissionRequest {
    public final String requestType;
    public final String businessId;
    public final String permissionId;
    public final PermissionCallback callback;

    public PermissionRequest(String requestType, String businessId, String permissionId, PermissionCallback callback) {
        this.requestType = requestType;
        this.businessId = businessId;
        this.permissionId = permissionId;
        this.callback = callback;
    }
}
