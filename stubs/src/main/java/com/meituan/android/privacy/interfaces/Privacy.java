// Stand-in for the maker's privacy SDK entry point: hands out the permission guard (the app's own
// DefaultPermissionGuard) and the privacy-bound wrappers of system services.
package com.meituan.android.privacy.interfaces;

import android.content.Context;

import com.meituan.android.privacy.interfaces.def.permission.DefaultPermissionGuard;

public class Privacy {

    public static IPermissionGuard createPermissionGuard() {
        return DefaultPermissionGuard.getInstance();
    }

    public static PrivacyContentResolver createContentResolver(Context context, String token) {
        return new PrivacyContentResolver(context, token);
    }

    public static PrivacyClipboardManager createClipboardManager(Context context, String token) {
        return new PrivacyClipboardManager(context);
    }

    public static PrivacyTelephonyManager createTelephonyManager(Context context, String token) {
        return new PrivacyTelephonyManager(context);
    }
}
