/*
 * Shares to WeChat Moments through ShareLauncher, in one of two forms chosen by channel type. The
 * first is a link card built from the decoded link and texts; the second is an image rendered from
 * the content view. Both forms pass the result status to a listener: FAILED shows a failure toast,
 * and every other status schedules the base class's delayed success notice. The isFinishing2 check
 * from the base class is not used here.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.like.android.R;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.SharingContent;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.keymodule.SharePanel.ShareLauncher;
import com.sankuai.xm.base.util.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WeixinCircleChannel extends ShareChannelBase {

    public WeixinCircleChannel(String channelType, ShareCallback shareCallback) {
        super(channelType, shareCallback);
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        String channelStr = getChannelType();
        // A null channel type is mapped to "" because switching on a null String throws
        // NullPointerException, so null falls through to the image form.
        switch (channelStr != null ? channelStr : "") {
            // Types "1", "4", "7" and "8" share a link card; any other type shares an image.
            case "1":
            case "4":
            case "7":
            case "8":
                shareWebpage(context, sharingContent);
                break;
            default:
                shareImage(context, sharingContent);
                break;
        }
    }

    @Override
    public int getShareType() {
        return 2;
    }

    @Override
    public String getChannelName() {
        return "微信朋友圈";
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_wechat_moments;
    }

    @Override
    public ShareBaseBean buildShareBean(SharingContent sharingContent) {
        String webPageUrl;
        try {
            webPageUrl = Uri.decode(sharingContent.getBase64());
        } catch (Exception e) {
            logShareEvent("解码WebpageUrl失败: " + e);
            webPageUrl = "";
        }
        if (TextUtils.isEmpty(webPageUrl) || TextUtils.isEmpty(sharingContent.getImagePath())) {
            logShareEvent("生成ShareBaseBean失败, webPageUrl为空或者title为空");
            return null;
        }
        String title = sharingContent.getImagePath();

        // The title joins the getImagePath value and QR content, e.g. "Cat" and "Hi" give
        // "Cat——Hi"; empty QR content leaves just "Cat".
        if (!TextUtils.isEmpty(sharingContent.getQrContent())) {
            title = title + "——" + sharingContent.getQrContent();
        }
        return new ShareBaseBean(
            title,
            sharingContent.getQrContent(),
            webPageUrl,
            sharingContent.getDescription(),
            "");
    }

    public final void shareImage(Context context, SharingContent sharingContent) {
        // The image form needs a view to render; without one the call is only logged.
        if (context == null || sharingContent == null || sharingContent.getView() == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }
        ToastUtils.showToast(context, "加载中");
        ImageSaveHelper.createSharingImageObservable(sharingContent.getView(), true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                imagePath -> shareImageToCircle(context, imagePath),
                error -> onImageError(context, error)
            );
    }

    private void shareImageToCircle(Context context, String imagePath) {
        ShareBaseBean shareBaseBean = new ShareBaseBean(imagePath, true);
        ShareLauncher.share(context, com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType.WEIXIN_CIRCLE, shareBaseBean, (channelType, state) -> {
            onCircleImageResult(context, channelType, state);
        });
    }

    public final void shareWebpage(Context context, SharingContent sharingContent) {
        if (context == null || sharingContent == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }
        ShareBaseBean shareBaseBean = buildShareBean(sharingContent);
        // A null bean, caused by an empty link or an empty getImagePath value, ends the share
        // silently; the reason appears only in the log.
        if (shareBaseBean != null) {
            ShareLauncher.share(context, com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType.WEIXIN_CIRCLE, shareBaseBean, (channelType, state) ->
                onCircleCardResult(context, channelType, state));
        }
    }

    /**
     * Shows a toast only; no share is attempted and no callback is made.
     */
    public static void onImageError(Context ctx, Throwable error) {
        ToastUtils.showToast(ctx, "图片生成失败");
    }

    private void onCircleImageResult(Context context, com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType channelType, OnShareListener.ShareStatus status) {
        logShareEvent("微信朋友圈分享图片结果回调: type = " + channelType + ", status = " + status.ordinal());
        // Any status other than FAILED counts as success and schedules the success notice 200 ms
        // later.
        if(status == OnShareListener.ShareStatus.FAILED) {
           ToastUtils.showToast(context, "跳转失败");
       } else {
           scheduleSuccessNotify();
       }
    }

    private void onCircleCardResult(Context context, com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType channelType, OnShareListener.ShareStatus status) {
        logShareEvent("微信朋友圈分享卡片结果回调: type = " + channelType + ", status = " + status.ordinal());
        // Same rule as the image result: only FAILED is treated as failure, and every other status
        // leads to the delayed success notice.
        if(status == OnShareListener.ShareStatus.FAILED) {
           ToastUtils.showToast(context, "跳转失败");
       } else {
           scheduleSuccessNotify();
       }
    }
}
