/*
 * Exposes preloadMSCBiz as an MSI API that forwards the app id, target path and web view flag to
 * the shared PreloadManager. Results come back through the ApiBean.
 */
package com.meituan.msc.modules.api.msi.preload;

import com.meituan.msc.common.framework.ResultCallback;
import com.meituan.msc.modules.preload.PreloadManager;
import com.meituan.msc.modules.preload.PreloadResultData;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;

public class PreloadApi implements IMsiApi {
    @MsiApiMethod(name = "preloadMSCBiz", request = PreloadParam.class)
    public void preloadMSCBiz(PreloadParam param, final ApiBean apiBean) {
        PreloadManager.getInstance().preload(param.appId, param.targetPath, param.preloadWebView, new ResultCallback<PreloadResultData>() {
            @Override
            public void onFail(String s, Exception e) {
                apiBean.onError(s);
            }

            @Override
            public void onSuccess(PreloadResultData resultData) {
                apiBean.onSuccess(resultData);
            }

            // A cancelled preload is reported to the caller as an error with a fixed message, not
            // as a success.
            @Override
            public void onCancel() {
                apiBean.onError("msc runtime exist, preload cancel!");
            }
        });
    }
}
