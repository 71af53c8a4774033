/*
 * Turns a bean into a WeChat SendMessageToWX request, with an image object for an image share or a
 * web page object otherwise, and reports the outcome to the listener right after sending.
 */
package com.sankuai.android.share.keymodule;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat friends or Moments: an image file, or a web page. FAILED when WeChat is not installed or does
 * not take the request.
 */
class WeixinShareModule implements ShareModule {

    /**
     * The WeChat app id, as in the app's WXEntryActivity.
     */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";

    @Override
    public void share(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean, OnShareListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        // Nothing is registered or sent when WeChat is missing.
        if (!api.isWXAppInstalled()) {
            notify(listener, channelType, OnShareListener.ShareStatus.FAILED);
            return;
        }
        api.registerApp(WX_APP_ID);
        WXMediaMessage message = new WXMediaMessage();
        if (bean.isImageShare()) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(bean.getImagePath());
            message.mediaObject = image;
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = bean.getUrl();
            message.mediaObject = page;
            message.title = bean.getTitle();
            message.description = bean.getContent();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = (bean.isImageShare() ? "img" : "webpage") + System.currentTimeMillis();
        req.message = message;
        // Only WEIXIN_CIRCLE goes to Moments; any other channel type handed to this module goes to
        // a chat.
        req.scene = channelType == ShareTypes.ShareChannelType.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        // An empty image path, or an empty link for a web share, fails without calling sendReq;
        // otherwise the result is whether WeChat accepted the request.
        boolean sent = !TextUtils.isEmpty(bean.isImageShare() ? bean.getImagePath() : bean.getUrl()) && api.sendReq(req);
        // COMPLETE means only that the request was handed to WeChat, not that the user finished
        // sharing; the listener hears no later result from this module.
        notify(listener, channelType, sent ? OnShareListener.ShareStatus.COMPLETE : OnShareListener.ShareStatus.FAILED);
    }

    /**
     * Null-safe listener call, also used by QQShareModule for its Activity check.
     */
    static void notify(OnShareListener listener, ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        if (listener != null) {
            listener.share(type, status);
        }
    }
}
