/*
 * Declares the calls the permission flow makes on its guard. Two deliver a result and error code
 * to a callback, one of them with the activity as well. One shows a queued request for an
 * activity. The last two send the system permission request from a Fragment and receive its result
 * under the same request code.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;

import com.meituan.android.privacy.interfaces.PermissionCallback;

/**
 * What ActivityPermissionHandler and PermissionRequestFragment need from the guard.
 */
public interface PermissionHandler {
    void dispatchResult(String businessId, String permissionId, PermissionCallback callback, int result, int error);

    void dispatchActivityResult(Activity activity, String businessId, String permissionId, PermissionCallback callback, int result, int error);

    void showPermissionRequest(ActivityPermissionHandler handler, Activity activity, PermissionRequest request);

    void requestPermissions(Fragment fragment, String[] permissionArray, int requestCode);

    void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissionArray, int[] grantResults);
}
