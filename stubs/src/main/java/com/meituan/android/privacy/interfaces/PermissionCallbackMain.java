// Stand-in for the maker's privacy SDK: a permission callback that is delivered on the main thread.
package com.meituan.android.privacy.interfaces;

public interface PermissionCallbackMain extends PermissionCallback {
}
