/*
 * Adds the code, the parent's requestCode and mobile, and device and app identifiers to the field
 * map; checkParams requires code to be set, and lockSubParams refreshes it after the parent's
 * lock.
 */
package com.meituan.passport.pojo.request;

import android.os.Build;

import androidx.annotation.RestrictTo;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.titans.utils.StorageUtil;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.utils.EncryptUtils;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsVerifyParams extends SmsRequest {

    public ParamValue<String> code;

    @Override
    public void addFieldMap(Map<String, Object> sourceMap) {
        // These keys are written after the extra field params, so any extra with the same name is
        // overwritten; null results are skipped by putParams.
        putParams(sourceMap, "requestCode", requestCode.getValue());
        // mobile.getValue() must be non-null here, or this line and the next throw.
        putParams(sourceMap, "countryCode", mobile.getValue().countryCode);
        putParams(sourceMap, "encryptMobile", EncryptUtils.encryptByPublicKey(mobile.getValue().number));
        putParams(sourceMap, "code", code.getValue());
        putParams(sourceMap, "unionid", OneIdHandler.getInstance(ContextSingleton.getInstance()).getLocalOneId());
        putParams(sourceMap, "device_name", Build.MANUFACTURER + " " + Build.MODEL);
        putParams(sourceMap, "device_type", Build.MODEL);
        putParams(sourceMap, "device_os", "Android");
        putParams(sourceMap, "notify_unionid", NVGlobal.unionid());
        putParams(sourceMap, "notify_appid", String.valueOf(NVGlobal.appId()));
        putParams(sourceMap, "sdkType", "android");
        putParams(sourceMap, "token_id", PassportConfig.getTokenId());
        putParams(sourceMap, "sim_mask_mobile",
                StorageUtil.getSharedValue(ContextSingleton.getInstance(), "Channel.Account.SIMMaskMobile"));
    }

    @Override
    public void lockSubParams() {
        super.lockSubParams();
        code.refresh();
    }

    @Override
    public boolean checkParams() {
        // A null code makes every map getter return null, which also keeps addFieldMap from
        // dereferencing it.
        return super.checkParams() && code != null;
    }
}
