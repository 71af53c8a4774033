/*
 * Runs before the authorize API handles a normal permission. When the permission name is
 * "Microphone" and the bean's activity is a WowMrnActivity, it asks that activity to show its
 * audio-record privacy view. In every case, including a null bean, it then returns proceed so the
 * original handling continues.
 */
package com.meituan.like.android.common.hook;

import android.app.Activity;

import com.meituan.like.android.common.mrn.WowMrnActivity;
import com.meituan.msi.api.authorize.AuthorizeApi;
import com.meituan.msi.api.authorize.AuthorizeParam;
import com.meituan.msi.bean.MsiBean;
import com.sankuai.waimai.manipulator.runtime.ManipulatorResult;

public class AuthorizeApiHook {
    public static ManipulatorResult<Void> beforeHandleNormalPermission(AuthorizeApi initialThis, AuthorizeParam authorizeParam, String permissionName, MsiBean bean) {
        if (bean != null) {
            Activity activity = bean.getActivity();
            if ("Microphone".equals(permissionName)) {
                if (activity instanceof WowMrnActivity) {
                    WowMrnActivity mrnActivity = (WowMrnActivity) activity;
                    mrnActivity.showAudioRecordPrivacyView();
                }
            }
        }

        return ManipulatorResult.proceed();
    }
}
