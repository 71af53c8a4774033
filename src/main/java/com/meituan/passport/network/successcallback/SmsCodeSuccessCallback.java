/*
 * Adapts the send-code reply into a SmsRequestCode for the wrapped callback. A null reply or any
 * status other than 200 is dropped without notifying it.
 */
package com.meituan.passport.network.successcallback;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.network.converter.SmsResultConverter;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.SmsRequestCode;

public class SmsCodeSuccessCallback implements SmsResultConverter<YodaResult> {
    public final SmsResultConverter<SmsRequestCode> callback;

    public SmsCodeSuccessCallback(SmsResultConverter<SmsRequestCode> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(YodaResult data) {
        LogUtil.logDebug("SendSmsCodeSuccessCallback");
        if (data == null || data.status != 200) {
            return;
        }
        LogUtil.logDebug("SendSmsCodeSuccessCallback " + data.status);
        SmsRequestCode _data = new SmsRequestCode();
        // Only type is filled in, as 2; the code value keeps its default, and SmsCodeService's
        // voice check yields false.
        _data.type = 2;
        if (callback != null) {
            callback.onSuccess(_data);
        }
    }
}
