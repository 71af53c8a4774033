/*
 * Body for the SMS verification-code login; the constructor fills imei and oaid from the
 * application context, and callers set the code fields.
 */
package com.meituan.passport.api;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.unionid.oneid.oaid.OaidManager;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;

public class SmsCodeLoginRequest {
    public int mobileOSType;
    public String mobileEncrypt;
    public String verifyCode;
    // 安卓原生参数
    public String imei;
    // 安卓原生参数
    public String oaid;

    public SmsCodeLoginRequest() {
        try {
            Context context = MainApplication.getAppContext();
            String imei = AppUtil.getIMEI(context);
            // An empty value leaves the field null; an exception is logged without rethrowing, and
            // a throwing IMEI read also skips the OAID.
            if (!TextUtils.isEmpty(imei)) {
                this.imei = imei;
            }
            String oaid = OaidManager.getInstance().getLocalOAID(context);
            if (!TextUtils.isEmpty(oaid)) {
                this.oaid = oaid;
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("SmsCodeLoginRequest", "get IMEI or OAID failed, error = " + e.getLocalizedMessage());
        }
    }
}
