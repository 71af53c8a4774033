/*
 * Base class for scan-code APIs. The registered scanCode method passes its request to the
 * subclass's startScan along with a callback that wraps the ApiBean. That callback forwards the
 * subclass's result to api.onSuccess and its failure code and message to api.onError.
 */
package com.meituan.msi.api.scancode;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;

public abstract class IScanCode implements IMsiApi {

    public abstract void startScan(ApiBean api, ScanCodeApiParam params, ApiCallback<ScanCodeApiResponse> callback);

    @MsiApiMethod(name = "scanCode", request = ScanCodeApiParam.class, response = ScanCodeApiResponse.class)
    public void msiScanCode(ScanCodeApiParam params, final ApiBean api) {
        startScan(api, params, new ApiCallback<ScanCodeApiResponse>() {
            @Override
            public void onSuccess(ScanCodeApiResponse res) {
                api.onSuccess(res);
            }

            @Override
            public void onFail(int code, String msg) {
                api.onError(code, msg);
            }
        });
    }


}
