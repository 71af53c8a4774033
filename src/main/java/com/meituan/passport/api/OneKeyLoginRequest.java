/*
 * Body for the operator one-key login call; the constructor fills the device identifiers, and
 * callers set the other public fields.
 */
package com.meituan.passport.api;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.unionid.oneid.oaid.OaidManager;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;

public class OneKeyLoginRequest {
    // 运营商
    public String operator;
    // 运营商类型
    public int operatorType;
    public int mobileOSType;
    public String clientId;
    public String accessToken;
    public String opToken;
    // 安卓原生参数
    public String imei;
    // 安卓原生参数
    public String oaid;

    public OneKeyLoginRequest() {
        try {
            Context context = MainApplication.getAppContext();
            String imei = AppUtil.getIMEI(context);
            // An empty value leaves the field null; any exception is logged and the object is
            // still built, so if the IMEI read throws, the OAID is never read.
            if (!TextUtils.isEmpty(imei)) {
                this.imei = imei;
            }
            String oaid = OaidManager.getInstance().getLocalOAID(context);
            if (!TextUtils.isEmpty(oaid)) {
                this.oaid = oaid;
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("OneKeyLoginRequest", "get IMEI or OAID failed, error = " + e.getLocalizedMessage());
        }
    }
}
