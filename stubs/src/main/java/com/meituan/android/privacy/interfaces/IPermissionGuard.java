// Stand-in for the maker's privacy SDK: the permission guard that checks and requests Android
// permissions per permission id and business id. A result above 0 means granted.
package com.meituan.android.privacy.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IPermissionGuard {
    boolean isPrivacyMode(Context context);

    boolean registerPrivacyModeListener(Context context, PrivacyModeChangedListener callback);

    void unregisterPrivacyModeListener(Context context, PrivacyModeChangedListener callback);

    void setPrivacyMode(Context context, boolean privacyMode);

    void checkPermissionAsync(Context context, String permissionId, String bussinessId, PermissionCallback callback);

    void requestPermission(Activity activity, String permissionId, String businessId, PermissionCallback callback);

    void registerPermissionGrantListener(String permissionId, PermissionCallback callback);

    void unregisterPermissionGrantListener(String permissionId, PermissionCallback callback);

    int checkPermission(Context context, String permissionId, String businessId);

    int checkPermission(Context context, String permissionId, String businessId, boolean withUI);
}
