// Stand-in for the maker's privacy SDK (com.meituan.android.privacy.interfaces): permission result callback.
package com.meituan.android.privacy.interfaces;

public interface PermissionCallback {
    void onResult(String permissionId, int result);
}
