/*
 * Request parameters for a one-key login call, filled by
 * MobileOperatorLoginPresenter.loginWithUmcParams. addFieldMap first lets RequestParams add its
 * own fields. Then, when operatorType is set, it looks up an operator-specific extra value in
 * CompassDataCache and adds it under extra_param.
 */
package com.meituan.passport.onekeylogin.model;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.meituan.passport.manager.CompassDataCache;
import com.meituan.passport.pojo.request.ParamValue;
import com.meituan.passport.pojo.request.RequestParams;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UmcLoginParams extends RequestParams {

    public ParamValue<String> tokenParam;

    public ParamValue<String> uniqueIdParam;

    public ParamValue<String> appidParam;

    //手机号
    public ParamValue<String> mobileNumber;

    //国家代码
    public ParamValue<String> countryCode;

    //0:电信，1：移动，2：联通
    public ParamValue<String> operatorType;

    public ParamValue<String> opTokenParam;

    public ParamValue<String> operatorParam;

    @Override
    public void addFieldMap(Map<String, Object> paramMap) {
        super.addFieldMap(paramMap);
        // Without an operatorType value, extra_param is not put here at all.
        if (operatorType != null && !TextUtils.isEmpty(operatorType.getValue())) {
            String  extraParams = null;
            // Example: operatorType "2" reads the entry keyed china_unicom_onekey_login. Any value
            // other than "0", "1" or "2" leaves extraParams null, and that null is still handed to
            // putParams.
            switch (operatorType.getValue()) {
                //电信
                case "0":
                    extraParams = CompassDataCache.getInstance().getLoginExtraParam("china_telecom_onekey_login");
                    break;

                //移动
                case "1":
                    extraParams = CompassDataCache.getInstance().getLoginExtraParam("china_mobile_onekey_login");
                    break;

                // 联通
                case "2":
                    extraParams = CompassDataCache.getInstance().getLoginExtraParam("china_unicom_onekey_login");
                    break;

                default:
            }

            putParams(paramMap, "extra_param", extraParams);
        }
    }
}
