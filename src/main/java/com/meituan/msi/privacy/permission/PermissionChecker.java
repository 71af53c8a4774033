/*
 * Turns PermissionGuard's numeric result into a boolean: any value above 0 means granted.
 */
package com.meituan.msi.privacy.permission;

import android.content.Context;

public class PermissionChecker {
    public static boolean hasPermission(Context context, String permission, String sceneToken) {
        return PermissionGuard.getInstance().checkPermission(context, permission, sceneToken) > 0;
    }
}
