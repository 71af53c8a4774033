/*
 * Launches a WeChat mini program through the WeChat open SDK. It reads the host app's WeChat app
 * id from metadata, checks the request and builds a launch request. It then reports success or an
 * error based on what sendReq returns.
 */
package com.meituan.msi.api.router;

import android.text.TextUtils;

import com.meituan.msi.MSIAppContext;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.util.MetaDataUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//小程序跳小程序
public class OpenWxMiniProgram implements IMsiApi {
    @MsiApiMethod(name = "openWxMiniProgram", request = OpenWxMiniProgramParam.class)
    public void openWxMiniProgram(OpenWxMiniProgramParam params, ApiBean api) {
        String mWxAppId = MetaDataUtils.getWxAppId(MSIAppContext.getContext());
        // Each failed check ends the call with error code 500 and returns before any request is
        // sent.
        if (TextUtils.isEmpty(mWxAppId)) {
            api.onError(500, "wxAppId is empty");
            return;
        }
        if (params == null) {
            api.onError(500, "params is null");
            return;
        }
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(MSIAppContext.getContext(), mWxAppId);
        if (TextUtils.isEmpty(params.miniProgramId)) {
            api.onError(500, "no mini program id");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = params.miniProgramId; // 填小程序原始ID
        // Only types 0, 1 and 2 pass; type 3 or -1 is rejected here, after the API object has
        // already been created.
        if (params.type > 2 || params.type < 0) {
            api.onError(500, "type setting is out of range ");
            return;
        }
        req.miniprogramType = params.type;// 可选打开 开发版，体验版和正式版
        req.path = params.path; ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        boolean ret;
        // A thrown exception and a false return both end in the same error message.
        try {
            ret = mIWXAPI.sendReq(req);
        } catch (Exception e) {
            api.onError(500, "微信跳转失败");
            return;
        }

        if (ret) {
            api.onSuccess(null);
        } else {
            api.onError(500, "微信跳转失败");
        }
    }
}
