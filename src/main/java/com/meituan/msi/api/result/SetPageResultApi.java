/*
 * Handles "setPageResult" on the UI thread by setting the current activity's result. It maps the
 * request's code to the Activity result constants, puts the code and the data string into an
 * Intent, and reports success with an empty payload.
 */
package com.meituan.msi.api.result;

import android.app.Activity;
import android.content.Intent;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.bean.MsiException;

public class SetPageResultApi implements IMsiApi {
    @MsiApiMethod(name = "setPageResult", request = SetPageResultParam.class, onUiThread = true)
    public void setPageResult(SetPageResultParam param, ApiBean api) throws MsiException {
        Activity activity = api.getActivity();
        // Without an activity nothing can receive the result, so the call fails before any Intent
        // is built.
        if (activity == null) {
            api.onFail("");
            return;
        }

        Intent data = new Intent();
        // Any other code is passed through unchanged
        int resultCodeTmp = param.resultCode;
        if (param.resultCode == SetPageResultParam.RESULT_OK) {
            resultCodeTmp = Activity.RESULT_OK;
        } else if (param.resultCode == SetPageResultParam.RESULT_CANCEL) {
            resultCodeTmp = Activity.RESULT_CANCELED;
        }
        // The code is stored both as an extra and as the result code, so the receiver can read it
        // from either.
        data.putExtra("resultCode", resultCodeTmp);
        data.putExtra("resultData", param.resultData);
        activity.setResult(resultCodeTmp, data);
        api.onSuccess("");
    }
}
