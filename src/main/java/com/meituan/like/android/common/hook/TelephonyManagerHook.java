/*
 * Replaces device-identifier reads. getSubscriberId returns AppUtil.getIMSI when READ_PHONE_STATE
 * is granted and null otherwise. getAndroidId answers a PrivacyRequest with AppUtil.getAndroidId
 * wrapped in ManipulatorResult.of. getSimSerialNumber returns an empty string without calling
 * TelephonyManager.
 */
package com.meituan.like.android.common.hook;

import android.Manifest;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.privacy.interfaces.def.PrivacyRequest;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.waimai.manipulator.runtime.ManipulatorResult;

public class TelephonyManagerHook {
    public static String getSubscriberId(TelephonyManager thiz) {
        // The permission is checked against the application context from MainApplication, and the
        // thiz receiver is not used.
        if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return AppUtil.getIMSI(MainApplication.getAppContext());
        }
        return null;
    }


    public static ManipulatorResult<String> getAndroidId(PrivacyRequest initialThis) {
        String androidId = AppUtil.getAndroidId(MainApplication.getAppContext());
        LogUtil.reportLoganWithTag("TelephonyManagerHook", "hook getAndroidId：" + androidId);
        return ManipulatorResult.of(androidId);
    }

    public static String getSimSerialNumber(TelephonyManager thiz) {
        return "";
    }
}
