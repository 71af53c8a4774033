/*
 * Checks whether the record-audio and read-external-storage runtime permissions are granted; a
 * null context counts as not granted.
 */
package com.sankuai.xm.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks of the runtime permissions the SDK needs.
 */
public class PermissionUtil {
    public static boolean checkRecordPermission(Context context, boolean request) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasReadPermission(Context context, boolean request) {
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean granted(Context context, String permission) {
        // checkCallingOrSelfPermission also grants when the app itself holds the permission,
        // including outside an IPC call.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
