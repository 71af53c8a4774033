package com.sankuai.android.share.common;

import androidx.fragment.app.FragmentManager;

/**
 * Shows and hides the share SDK's dialogs in an activity's fragment manager.
 */
public final class ShareFragmentUtils {

    private ShareFragmentUtils() {
    }

    public static void showPermissionDialog(FragmentManager fragmentManager) {
        PermissionDialog.showPermissionDialog(fragmentManager, null);
    }

    public static void dismissPermissionDialog(FragmentManager fragmentManager) {
        PermissionDialog.dismissPermissionDialog(fragmentManager);
    }
}
