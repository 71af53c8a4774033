/*
 * Runs before PermissionGuard requests permissions. If any requested name equals "Storage.read"
 * and the activity is a WowMSCActivity, that activity shows its read-storage privacy view. In
 * every case, including a null permission array, the request then proceeds unchanged.
 */
package com.meituan.like.android.common.hook;

import android.app.Activity;

import com.meituan.like.android.common.msc.WowMSCActivity;
import com.meituan.msi.privacy.permission.PermissionGuard;
import com.sankuai.waimai.manipulator.runtime.ManipulatorResult;

public class MsiPermissionGuardHook {
    public static ManipulatorResult<Void> beforeRequestMtPermissions(PermissionGuard initialThis, Activity activity, String[] mPermissions, String mModule, PermissionGuard.PermissionRequest mPermissionRequest) {
        if (mPermissions != null) {
            boolean readStorage = false;
            for (String p : mPermissions) {
                if ("Storage.read".equals(p)) {
                    readStorage = true;
                    // The loop stops at the first match, since one hit is enough to show the view
                    // once.
                    break;
                }
            }
            if (readStorage) {
                if (activity instanceof WowMSCActivity) {
                    WowMSCActivity mscActivity = (WowMSCActivity) activity;
                    mscActivity.showReadStoragePrivacyView();
                }
            }
        }

        return ManipulatorResult.proceed();
    }
}
