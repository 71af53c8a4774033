package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.meituan.android.privacy.interfaces.PermissionGuard;

/**
 * One permission id and the Android permissions it stands for. It is granted when every one of
 * them is granted; once a system request is denied and the system would not ask again, it counts
 * as auto-denied.
 */
public class PermissionEntry {
    public final PermissionGuard guard;
    public final String id;
    public final String[] permissions;
    public volatile boolean autoDenied;

    public PermissionEntry(PermissionGuard guard, String id, String[] permissions) {
        this.guard = guard;
        this.id = id;
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isGranted() {
        Context context = guard.getContext(null);
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isAutoDenied() {
        return autoDenied && !isGranted();
    }

    /**
     * True when the system granted every permission asked for.
     */
    public boolean checkGrantResults(Activity activity, String[] requested, int[] grantResults, PermissionGuard permissionGuard) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (!granted && activity != null && requested != null) {
            boolean canAskAgain = false;
            for (String permission : requested) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    canAskAgain = true;
                }
            }
            autoDenied = !canAskAgain;
        }
        return granted;
    }
}
