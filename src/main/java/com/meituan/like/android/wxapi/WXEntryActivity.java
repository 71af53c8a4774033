package com.meituan.like.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.home.activity.HomeActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // A false return means the SDK did not accept the intent, so the activity closes at once.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest delivery.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        String errStr = "onReq, req = " + req.toString();
        LogUtil.reportLoganWithTag("WXEntryActivity", errStr);

        // type 4: message shown from WeChat
        if (req.getType() == 4 && req instanceof ShowMessageFromWX.Req) {
            try {
                WXMediaMessage mediaMessage = ((ShowMessageFromWX.Req) req).message;
                if (mediaMessage != null) {
                    String extInfo = mediaMessage.messageExt;
                    LogUtil.reportLoganWithTag("WXEntryActivity", "onReq, extInfo = " + extInfo);
                    if (!TextUtils.isEmpty(extInfo) && extInfo.startsWith("wow://")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extInfo)));
                        finish();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or launching is logged, and the request still ends on
                // the home screen.
                LogUtil.reportLoganWithTag("WXEntryActivity", "onReq handle error = " + e);
            }
        }
        HomeActivity.launch(this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent();
        intent.setAction("weixinshare");
        // Limits the broadcast to receivers inside this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra("result", resp.errCode);
        if (resp instanceof SubscribeMessage.Resp) {
            intent.putExtra("openid", resp.openId);
            intent.putExtra("templateId", ((SubscribeMessage.Resp) resp).templateID);
            intent.putExtra("action", ((SubscribeMessage.Resp) resp).action);
            intent.putExtra("scene", ((SubscribeMessage.Resp) resp).scene);
            intent.putExtra("reserved", ((SubscribeMessage.Resp) resp).reserved);
        }
        sendBroadcast(intent);
        finish();
    }
}
