/*
 * Shares content to WeChat friends through the share library's launcher, either as a card built
 * from the content or as an image made from its view. share chooses the route from the inherited
 * channel type. shareImage renders the view on an io thread and, back on the main thread,
 * shareText launches the share with the image path. Each launch reports to its own result
 * callback, which logs the type and status ordinal, toasts on FAILED and otherwise calls
 * scheduleSuccessNotify.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;

import com.meituan.like.android.R;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.SharingContent;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.SharePanel.ShareLauncher;
import com.sankuai.xm.base.util.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 分享到微信好友渠道
 */
public class WeChatFriendChannel extends ShareChannelBase {
    public WeChatFriendChannel(String channelType, ShareChannel.ShareCallback callback) {
        super(channelType, callback);
    }

    @Override
    public int getShareType() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_wechat_friend;
    }

    @Override
    public String getChannelName() {
        return "微信好友";
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        // Null is replaced with "" because a String switch on null throws NullPointerException; ""
        // lands in the default image route.
        String type = getChannelType();
        if (type == null) type = "";
        switch (type) {
            // Only "1", "4", "7" and "8" select the card route.
            case "1":
            case "4":
            case "7":
            case "8":
                shareCard(context, sharingContent);
                break;
            default:
                shareImage(context, sharingContent);
                break;
        }
    }

    public final void shareImage(Context context, SharingContent sharingContent) {
        // Any missing argument skips both the toast and the render, and only logs.
        if (context != null && sharingContent != null && sharingContent.getView() != null) {
            ToastUtils.showToast(context, "加载中");
            WeChatFriendChannel channel = this;
            // This call passes an extra true argument to createSharingImageObservable. The render
            // runs on the io scheduler and the callbacks on the main thread, so shareText and
            // onImageError run on the UI thread.
            ImageSaveHelper.createSharingImageObservable(sharingContent.getView(), true).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe((shareableImagePath) -> {
                        channel.shareText(context, shareableImagePath);
                    }, (throwable) -> {
                        onImageError(context, throwable);
                    });
        } else {
            logShareEvent("分享失败, 参数不合法");
        }
    }

    private void shareText(Context context, String imagePath) {
        ShareBaseBean bean = new ShareBaseBean(imagePath, true);
        WeChatFriendChannel channel = this;
        ShareLauncher.share(context, ShareTypes.ShareChannelType.WEIXIN_FRIEDN, bean, (type, status) -> {
            channel.onImageShareResult(context, type, status);
        });
    }

    public final void shareCard(Context context, SharingContent sharingContent) {
        if (context != null && sharingContent != null) {
            ShareBaseBean shareBaseBean = buildShareBean(sharingContent);
            // A null bean from buildShareBean means nothing is launched, logged or shown.
            if (shareBaseBean != null) {
                WeChatFriendChannel channel = this;
                ShareLauncher.share(context, ShareTypes.ShareChannelType.WEIXIN_FRIEDN, shareBaseBean, (type, status) -> {
                    channel.onCardShareResult(context, type, status);
                });
            }
        } else {
            logShareEvent("分享失败, 参数不合法");
        }
    }

    private void onCardShareResult(Context context, ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        logShareEvent("微信好友分享卡片结果回调: type = " + type + ", status = " + status.ordinal());
        // Every status except FAILED is handled as success, so scheduleSuccessNotify runs for it.
        if (status == OnShareListener.ShareStatus.FAILED) {
            ToastUtils.showToast(context, "跳转失败");
        } else {
            scheduleSuccessNotify();
        }
    }

    private void onImageShareResult(Context context, ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        logShareEvent("微信好友分享图片结果回调: type = " + type + ", status = " + status.ordinal());
        if (status == OnShareListener.ShareStatus.FAILED) {
            ToastUtils.showToast(context, "跳转失败");
        } else {
            scheduleSuccessNotify();
        }

    }

    /**
     * Shows the same fixed toast for any throwable.
     */
    public static void onImageError(Context context, Throwable throwable) {
        ToastUtils.showToast(context, "图片生成失败");
    }
}
